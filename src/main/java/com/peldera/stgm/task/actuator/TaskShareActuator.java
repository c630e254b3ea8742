package com.peldera.stgm.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享
 */
public class TaskShareActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean canShowDetail) {
        // A true result from the base class ends here without sharing; when sharing does go ahead,
        // the method still returns false.
        if (super.executeTask(activity, canShowDetail)) {
            return true;
        }
        TaskBean task = getTask();
        if (task == null) {
            return false;
        }
        TaskContentBean taskContent = task.getTaskContent();
        TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(task);
        // Sharing needs the content (target package), the current branch (text and images) and an
        // Activity to launch from; if any is missing, the method returns false and launches
        // nothing.
        if (taskContent == null || activity == null || taskBranch == null) {
            return false;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig share executeTask, taskId:" + task.getId() + " taskType:" + taskContent.getTaskType());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            relaxFileUriExposurePolicy();
        }
        shareTaskContent(activity, task, taskContent, taskBranch);
        return false;
    }

    private void shareTaskContent(Activity activity, TaskBean task, TaskContentBean taskContent, TaskBranchBean taskBranch) {
        String shareCopy = taskBranch.getDetailCopy();
        String targetFeature = taskContent.getTargetFeature();
        String taskPkg = taskContent.getTargetPkgName();

        // The image field holds comma-joined entries; only the first resolved file is shared, and
        // only if that file exists.
        ArrayList<String> pics = TaskTools.splitComma(taskBranch.getDetailDescribeImg());
        // An uninstalled target package becomes null, so the intent is not tied to one app and the
        // chooser can list every matching target.
        if (!TaskTools.isInstall(taskPkg)) {
            taskPkg = null;
        }
        // The flag is raised before launching, whether or not the launch later succeeds.
        ITaskManger.getInstance().setExecuteShareTask(true);
        ArrayList<File> images = toImageFiles(pics);
        File shareImage = null;
        if (images != null && images.size() > 0) {
            shareImage = images.get(0);
        }
        startShareIntent(activity, task, shareCopy, taskPkg, shareImage);
    }

    /**
     * Null or empty input returns null rather than an empty list; entries whose resolved path is
     * empty are skipped, so two entries that both resolve to empty give a list of size 0.
     */
    private ArrayList<File> toImageFiles(ArrayList<String> pics) {
        if (pics == null || pics.size() <= 0) {
            return null;
        }
        ArrayList<File> shareImageFiles = new ArrayList<>(pics.size());
        for (String img : pics) {
            String path = TaskTools.getShareImgUrl(img);
            if (!TextUtils.isEmpty(path)) {
                shareImageFiles.add(new File(path));
            }
        }
        return shareImageFiles;
    }

    private void startShareIntent(Activity activity, TaskBean task, String shareCopy, String targetPkg, File shareImage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareCopy)) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareCopy);
        }
        try {
            if (shareImage != null && shareImage.exists()) {
                String imagePath = shareImage.getPath();
                String name = shareImage.getName();
                // Copies the image into the MediaStore and shares the URI string it returns; any
                // exception from here or from startActivity sends control to the fallback.
                String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imagePath, name, "");
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            }
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tying the intent to one package limits the chooser to that app's share targets.
            if (!TextUtils.isEmpty(targetPkg)) {
                if (TaskTools.isInstall(targetPkg)) {
                    share.setPackage(targetPkg);
                }
            }
            activity.startActivity(Intent.createChooser(share, "分享到"));
            // The statistic is recorded only after startActivity has returned without throwing.
            TaskStatistics.getInstance().openTarget(task);
        } catch (Exception e) {
            startShareIntentFallback(activity, task, shareCopy, targetPkg, shareImage);
            DLog.e("TaskActuator share task is error: " + e.getMessage());
        }
    }

    /**
     * Builds the same intent as startShareIntent, except that the image goes as Uri.fromFile and
     * the package is set without a second install check; a failure here is only logged and records
     * no statistic.
     */
    private void startShareIntentFallback(Activity activity, TaskBean task, String shareCopy, String targetPkg, File shareImage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareCopy)) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareCopy);
        }
        if (shareImage != null && shareImage.exists()) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage));
        }
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(targetPkg)) {
            share.setPackage(targetPkg);
        }
        try {
            activity.startActivity(Intent.createChooser(share, "分享到"));
            TaskStatistics.getInstance().openTarget(task);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e("TaskActuator share task is error: " + e.getMessage());
        }
    }

    /**
     * Runs the base check first, then sets the current branch's experience time to 10 (the bean
     * default is 2) and saves the whole task; a missing task or branch skips the save.
     */
    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        TaskBean task = getTask();
        if (task == null) {
            return;
        }
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        if (branch == null) {
            return;
        }
        branch.setExperienceTime(10);
        TaskDataImpl.getInstance().saveExecuteTask(task);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void relaxFileUriExposurePolicy() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
}
