package com.peldera.stgm.task.util;

/**
 * 任务系统常量；模板目录和域名在解析模板时按 plugin.Constant 设定
 */
public class TaskConstant {
    /** 模板根目录，结尾不带分隔符：zip 存为 &lt;root&gt;/&lt;name&gt;.zip，解压到 &lt;root&gt;/&lt;name&gt;/ */
    public static String defaultTemplatePubPath;
    /** 模板所在的域名（host[:port]），同 Constant.currentDomain */
    public static String current_domain;

    /** TaskTools.getNowTime 的日期格式 */
    public static class DateFormat {
        public static final String DATE = "yyyyMMdd";
        /** 任务配置 expireTime 的格式 */
        public static final String MINUTES = "yyyyMMddHHmm";
    }
}
