/*
 * Warms the image cache and triggers the HTML template download through one shared instance.
 * downloadImg resolves the url with TaskTools.linkImgUrl and passes it to a shared ImgLoader.
 * downloadTemplate starts TaskTemplateImpl's download only when none is running, and moves it to a
 * background task through TaskPresenterImpl.submitTask when called on the main thread.
 */
package com.peldera.stgm.task.model;

import android.text.TextUtils;

import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.ImgLoader;

public class TaskDownloadImpl {

    /**
     * Static and created on first use by either downloadImg or getImgLoader, so both share one
     * loader.
     */
    private static ImgLoader imgLoader;
    private static final TaskDownloadImpl instance = new TaskDownloadImpl();

    private TaskDownloadImpl() {
    }

    public static TaskDownloadImpl getInstance() {
        return instance;
    }

    /**
     * 预加载imgUrl图片
     */
    public void downloadImg(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl))
            return;
        imgUrl = TaskTools.linkImgUrl(imgUrl);
        if (imgLoader == null)
            imgLoader = new ImgLoader();
        imgLoader.cacheImg(imgUrl);
    }


    /**
     * 更新HTML模板，在主线程时提交到后台任务中执行
     */
    public void downloadTemplate() {
        //判断当前是否在下载模板，如果在下载则不去下载。
        if (!TaskTemplateImpl.getInstance().isDowningTemplate()) {
            // Off the main thread, the download runs directly on the calling thread.
            if (TaskTools.isMainThread()) {
                TaskPresenterImpl.submitTask(new Runnable() {
                    @Override
                    public void run() {
                        TaskTemplateImpl.getInstance().startDownTemplate();
                    }
                });
            } else
                TaskTemplateImpl.getInstance().startDownTemplate();
        }
    }

    public ImgLoader getImgLoader() {
        if (imgLoader == null)
            imgLoader = new ImgLoader();
        return imgLoader;
    }
}
