/*
 * Gives callers one entry point to the task module. Init, has-task checks, loading, packaging,
 * showing and execution are passed on to the init, has, data, template and manager classes. It
 * also owns a single background thread, shared by all callers through submitTask and created on
 * first use. A loaded task is cached per location type, so a location whose cached object is
 * non-null is served from the cache instead of being loaded again.
 */
package com.peldera.stgm.task.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.TaskPresenterManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskTemplateImpl;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskPresenterImpl {

    private static final TaskPresenterImpl instance = new TaskPresenterImpl();

    /**
     * Static and created lazily inside the synchronized submitTask. Every submitted runnable runs
     * one after another on the same thread.
     */
    private static ScheduledExecutorService executor;

    private TaskPresenterImpl() { }

    public static TaskPresenterImpl getInstance() {
        return instance;
    }

    /*
     * 提交任务到后台线程
     * */
    public static synchronized void submitTask(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        try {
            // A rejected submission, such as one made after the executor has shut down, is logged
            // instead of thrown.
            executor.submit(runnable);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /*
     * 初始化
     * */
    public void initTask() {
        new TaskInitImpl().initTask();
    }

    /*
     * 是否有任务
     * */
    public boolean hasTask(boolean isLevelTask, String taskProtocol, String locationType) {
        return TaskHasImpl.getInstance().hasTask(taskProtocol, locationType, isLevelTask);
    }

    /*
     * 预加载任务
     * */
    public void preloadTask(boolean isLevelTask) {
        // Non-level preloading runs on the background thread and its exceptions are printed there.
        // Level preloading runs on the calling thread and can throw to the caller.
        if (!isLevelTask) {
            try {
                submitTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TaskPresenterManager.getInstance().preloadTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            TaskPresenterManager.getInstance().preloadTask();
        }

    }

    /*
     * 加载任务
     * */
    public Object loadTask(boolean isLevelTask, String taskProtocol, String locationType) {

        TaskDataImpl dataImpl = TaskDataImpl.getInstance();
        // A cached object for this location returns at once, without reading today's tasks.
        Object object = dataImpl.queryShowTask(locationType);
        if (object != null) {
            if (DLog.isDebug()) {
                DLog.d("task load prepare Task");
            }
            return object;
        }
        ArrayList<TaskBean> todayTask = dataImpl.queryTodayTask();
        Object newObject = TaskPresenterManager.getInstance()
                .loadTask(todayTask, isLevelTask, taskProtocol, locationType);

        // The result is saved as a one-entry map keyed by locationType, the same key given to
        // queryShowTask above.
        HashMap<String, Object> map = new HashMap<>(9);
        map.put(locationType, newObject);
        dataImpl.saveShowTask(map);

        return newObject;
    }

    /**
     * Description: 封装任务实体
     * Param：isLevelTask 是否是等级任务
     * Param：task
     */
    public String packageTask(boolean isLevelTask, Object task) {
        return TaskDataImpl.getInstance().packageTask(isLevelTask, task);
    }

    /*
     * WebView 展示任务
     * */
    public void showTask(WebView webView, String url, boolean isLevelTask) {
        // The path is resolved before the WebView null check, so a null WebView still costs this
        // lookup.
        String realUrl = TaskTemplateImpl.getInstance().getTemplateLocalLoadPath(url, isLevelTask);
        if (webView == null) {
            return;
        }

        if (DLog.isDebug()) {
            DLog.d("TaskPresenterImpl templatePath:"+realUrl);
        }

        webView.loadUrl(realUrl);

    }

    /*
     * 执行任务
     * */
    public void executeTask(Activity activity, TaskActuator taskActuator, boolean canShowDetail) {
        // A null actuator is only logged; nothing runs.
        if (taskActuator != null) {
            taskActuator.executeTask(activity, canShowDetail);
        } else {
            if (DLog.isDebug()) {
                DLog.d("Task_PeiQiPig taskActuator is null");
            }
        }
    }

}
