/*
 * templatePath arrives only through TaskParseManager's reflective fill, keyed by field name.
 * updateTemplate is set true there when the path differs from the saved one.
 */
package com.peldera.stgm.task.bean;

import java.io.Serializable;

/**
 * 任务页面模板：templatePath 为模板 zip 在服务器上的路径（如 /res/task/offer_t1.zip），文件名即模板名
 */
public class TaskTemplateBean implements Serializable {
    private String templatePath;
    private boolean updateTemplate;

    public String getTemplatePath() {
        return templatePath;
    }

    public boolean isUpdateTemplate() {
        return updateTemplate;
    }

    public void setUpdateTemplate(boolean updateTemplate) {
        this.updateTemplate = updateTemplate;
    }
}
