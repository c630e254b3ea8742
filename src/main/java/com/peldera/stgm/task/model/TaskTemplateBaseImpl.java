/*
 * Adapts the HTTP client's Callback to TaskTemplateBase. It captures the URL, template name and
 * template bean at construction and passes them on with each failure or response, so the listener
 * knows which download finished. A null listener turns both callbacks into no-ops.
 */
package com.peldera.stgm.task.model;

import com.peldera.stgm.task.bean.TaskTemplateBean;
import com.peldera.stgm.utils.http.Callback;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.IOException;

/**
 * 模板回调
 * */
class TaskTemplateBaseImpl implements Callback {

    private final String url;
    private final String templateName;
    private final TaskTemplateBase callback;
    private final TaskTemplateBean templateBean;

    public TaskTemplateBaseImpl(String url, String templateName, TaskTemplateBean templateBean,TaskTemplateBase callback) {
        this.url = url;
        this.templateName = templateName;
        this.callback = callback;
        this.templateBean = templateBean;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        if(callback != null){
            callback.onTemplateFailure(request, e, url, templateName);
        }
    }

    @Override
    public void onResponse(Response response) {
        if(callback != null){
            callback.onTemplateSuccess(response, url, templateName, templateBean);
        }
    }
}
