/*
 * Callback for template downloads, receiving the request outcome plus the URL, the template name
 * and, on success, the template bean that started the fetch.
 */
package com.peldera.stgm.task.model;

import com.peldera.stgm.task.bean.TaskTemplateBean;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.IOException;

interface TaskTemplateBase {
    void onTemplateFailure(Request request, IOException e, final String url, final String templateName);

    void onTemplateSuccess(Response response, final String url, final String templateName, TaskTemplateBean taskTemplate);
}
