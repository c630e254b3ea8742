/*
 * Static helpers shared by the task system, built around TaskBean. They read a task's current or
 * last branch, its type, target package, state and completion day. They order and pick tasks by
 * weight and compute rewards from branch values, TaskParseManager settings and a control bean's
 * rate map. They also wrap Android lookups for installs, locale, default browser, foreground
 * process, clipboard, image URLs and screen metrics. Most bean-reading helpers treat a null task,
 * content or branch list as empty and return null, false or 0 rather than throwing.
 */
package com.peldera.stgm.task.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.peldera.stgm.R;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskParseManager;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.utils.DeviceUtil;
import com.peldera.stgm.utils.FileUtils;
import com.peldera.stgm.utils.MD5Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 任务系统工具方法
 */
public final class TaskTools {
    /**
     * Shared by both calculateTaskNumerator overloads; a java.util.Random instance is thread-safe
     * for nextInt.
     */
    private static final Random RANDOM = new Random();

    private TaskTools() {
    }

    /**
     * 任务系统开关：插件已启动且服务器配置 taskType 为 1
     */
    public static boolean isOpenTaskSystem() {
        // Both mApp and cache must already be set, meaning AppStart.start has run, before taskType
        // counts. Any taskType other than 1 means the system is off.
        return AppStart.mApp != null && AppStart.cache != null && Constant.taskType == 1;
    }

    /**
     * 当前分支：序号等于 taskContent.currentTaskBranchIndex 的分支
     */
    public static TaskBranchBean getCurrentTaskBranch(TaskBean task) {
        TaskContentBean content = task == null ? null : task.getTaskContent();
        return content == null ? null : getCurrentTaskBranch(task, content.getCurrentTaskBranchIndex());
    }

    /**
     * Returns the first branch whose index is the same enum constant; a null index matches only
     * branches whose index is also null.
     */
    public static TaskBranchBean getCurrentTaskBranch(TaskBean task, TaskBranchIndex index) {
        for (TaskBranchBean branch : branches(task)) {
            if (branch != null && branch.getBranchIndex() == index) {
                return branch;
            }
        }
        return null;
    }

    /**
     * 序号最大的分支
     */
    public static TaskBranchBean getLastTaskBranch(TaskBean task) {
        TaskBranchBean last = null;
        for (TaskBranchBean branch : branches(task)) {
            // Branches with a null index are skipped, and because > is strict the earlier branch
            // wins a tie. Example: ordinals 0, 2, 1 give the branch with 2.
            if (branch != null && branch.getBranchIndex() != null
                    && (last == null || branch.getBranchIndex().ordinal() > last.getBranchIndex().ordinal())) {
                last = branch;
            }
        }
        return last;
    }

    private static List<TaskBranchBean> branches(TaskBean task) {
        TaskContentBean content = task == null ? null : task.getTaskContent();
        List<TaskBranchBean> list = content == null ? null : content.getTaskBranch();
        // An absent content or branch list becomes an empty list, so callers can loop without null
        // checks.
        return list == null ? Collections.<TaskBranchBean>emptyList() : list;
    }

    public static String getTaskType(TaskBean task) {
        return task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTaskType();
    }

    /**
     * Comparing with the literal first keeps a null type false.
     */
    public static boolean isAppTask(TaskBean task) {
        return "app".equals(getTaskType(task));
    }

    public static boolean isFollowTask(TaskBean task) {
        return "follow".equals(getTaskType(task));
    }

    public static boolean isShareTask(TaskBean task) {
        return "share".equals(getTaskType(task));
    }

    /**
     * type 为 allTask 或等于任务类型
     */
    public static boolean matchTaskType(TaskContentBean content, String type) {
        // allTask matches any non-null content, and a null type matches nothing. Example: type
        // share against content type app gives false.
        return content != null && ("allTask".equals(type) || (type != null && type.equals(content.getTaskType())));
    }

    public static boolean isVerificationByApp(TaskBean task) {
        TaskBranchBean branch = getCurrentTaskBranch(task);
        return branch != null && branch.isVerificationByApp();
    }

    /**
     * 推广应用的包名：app 任务为 targetId，其他任务为打开 uri 的 targetPkgName
     */
    public static String getTaskPkg(TaskBean task) {
        TaskContentBean content = task == null ? null : task.getTaskContent();
        if (content == null) {
            return null;
        }
        // An app task with an empty targetId falls back to targetPkgName.
        return isAppTask(task) && !TextUtils.isEmpty(content.getTargetId()) ? content.getTargetId() : content.getTargetPkgName();
    }

    public static boolean isInstall(String pkg) {
        if (TextUtils.isEmpty(pkg) || AppStart.mApp == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; that exception,
            // like any other, turns into false.
            return AppStart.mApp.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstall(TaskBean task) {
        return isInstall(getTaskPkg(task));
    }

    /**
     * 已完成（COMPLETED）或已发奖励（CLOSE）
     */
    public static boolean isCompleteTask(TaskBean task) {
        // The enum's equals is called on the constant, so a null state gives false.
        return task != null && (TaskState.COMPLETED.equals(task.getTaskState()) || TaskState.CLOSE.equals(task.getTaskState()));
    }

    public static boolean isCompleteOrCloseTask(TaskBean task) {
        // Gives exactly isCompleteTask's result, which already includes CLOSE.
        return isCompleteTask(task);
    }

    /**
     * 完成时间在今天
     */
    public static boolean isCompleteToday(TaskBean task) {
        // A close time of 0 or below means never closed. Days are compared as yyyyMMdd strings in
        // the default time zone, so 23:59 on one day and 00:01 on the next differ.
        if (task == null || task.getCloseTaskTime() <= 0) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(TaskConstant.DateFormat.DATE, Locale.US);
        return format.format(new Date(task.getCloseTaskTime())).equals(format.format(new Date()));
    }

    /**
     * 展示位置含 none 的任务不展示
     */
    public static boolean isFilterNoneTask(TaskBean task) {
        // Only an element equal to none filters the task; a null list keeps it.
        return task != null && task.getLocationTypeList() != null && task.getLocationTypeList().contains("none");
    }

    public static boolean containTask(ArrayList<TaskBean> list, TaskBean task) {
        // Matches by id rather than by object, through the map built from the list.
        return task != null && getTaskIdMap(list).containsKey(task.getId());
    }

    /**
     * 任务 id 到任务，列表为空时为空表
     */
    public static HashMap<String, TaskBean> getTaskIdMap(ArrayList<TaskBean> list) {
        HashMap<String, TaskBean> map = new HashMap<>();
        if (list != null) {
            for (TaskBean task : list) {
                if (task != null) {
                    // With duplicate ids, the last task in list order wins.
                    map.put(task.getId(), task);
                }
            }
        }
        return map;
    }

    /**
     * 按权重从大到小排序的新列表
     */
    public static ArrayList<TaskBean> sortMaxToMin(ArrayList<TaskBean> list) {
        if (list == null) {
            return null;
        }
        // The list is copied, so the caller's order is untouched. Collections.sort is stable, so
        // weights 10a, 30, 10b come out as 30, 10a, 10b.
        ArrayList<TaskBean> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<TaskBean>() {
            @Override
            public int compare(TaskBean a, TaskBean b) {
                return Integer.compare(weight(b), weight(a));
            }
        });
        return sorted;
    }

    private static int weight(TaskBean task) {
        // A null task weighs 0.
        return task == null ? 0 : task.getWeight();
    }

    /**
     * 按权重（百分比）决定任务能否进入今日任务的候选
     */
    public static boolean calculateTaskNumerator(TaskBean task) {
        // nextInt(100) yields 0 to 99, so a weight of 30 passes for 30 of the 100 values. A weight
        // of 100 or more always passes, and 0 or below never does.
        return weight(task) > 0 && RANDOM.nextInt(100) < weight(task);
    }

    /**
     * 按权重随机取一个任务，列表为空时为 null
     */
    public static TaskBean calculateTaskNumerator(ArrayList<TaskBean> list) {
        int total = 0;
        for (TaskBean task : list) {
            total += Math.max(0, weight(task));
        }
        // With no positive weight the first entry is returned, and that entry may itself be null.
        if (total <= 0) {
            return list.isEmpty() ? null : list.get(0);
        }
        // Example: weights 20, 0, 30 give a total of 50. A pick from 0 to 19 returns the first
        // task and one from 20 to 49 the third, so the zero-weight task is never chosen.
        int pick = RANDOM.nextInt(total);
        for (TaskBean task : list) {
            pick -= Math.max(0, weight(task));
            if (pick < 0) {
                return task;
            }
        }
        // Not reached while total > 0, because pick < total always drops below zero by the last
        // positive weight.
        return null;
    }

    /**
     * 任务 targetFeature 所含的特征（facebook、youtube…），否则为 targetFeature 本身
     */
    public static String getTargetFeature(TaskBean task, String[] features) {
        String feature = task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTargetFeature();
        // Features are tried in array order, and the first one contained in targetFeature wins. If
        // none is contained, the raw targetFeature, possibly null, comes back.
        for (String f : features) {
            if (feature != null && feature.contains(f)) {
                return f;
            }
        }
        return feature;
    }

    /**
     * 该特征的关注任务上限，没有配置时不限
     */
    public static int getFollowMaxCount(HashMap<String, Integer> maxMap, String feature) {
        Integer max = maxMap == null ? null : maxMap.get(feature);
        // A missing map or key gives Integer.MAX_VALUE, so a count never reaches the cap.
        return max == null ? Integer.MAX_VALUE : max;
    }

    /**
     * 当前分支的奖励：分支奖励值（为 0 时用游戏的默认值）× 分支倍率 × 游戏比例 × 策略中该奖励名的倍率
     */
    public static int calculateRewardsCount(TaskBean task, TaskBranchBean branch, TaskControlBean controlBean) {
        if (branch == null) {
            return 0;
        }
        TaskParseManager settings = TaskParseManager.getInstance();
        // Example: rewardsCount 0 with a game default of 50, rewardsRate 2, exchange 3 and a
        // control rate of 0.5 give round(50 × 2 × 3 × 0.5) = 150.
        int count = branch.getRewardsCount() > 0 ? branch.getRewardsCount() : settings.getRewardsCount();
        HashMap<String, Double> rates = controlBean == null ? null : controlBean.getOfferRewardsMsgMap();
        // A missing control bean, map or entry for the rewards name means a rate of 1.
        Double rate = rates == null ? null : rates.get(branch.getRewardsName());
        // Math.round rounds halves up before the int cast, so 12.5 becomes 13.
        return (int) Math.round(count * branch.getRewardsRate() * settings.getExchange() * (rate == null ? 1 : rate));
    }

    /**
     * 日期已变（与 markNowDateKey 记录的不同）
     */
    public static boolean exchangeDate() {
        // Today's yyyyMMdd is compared as a number, so any stored value other than today's counts
        // as a change.
        return getNowTime(TaskConstant.DateFormat.DATE) != TaskBaseDataImpl.getInstance().queryLongData("markNowDateKey");
    }

    public static long getNowTime(String format) {
        // Only all-digit patterns such as DATE and MINUTES parse as a long; Locale.US keeps the
        // digits ASCII.
        return Long.parseLong(new SimpleDateFormat(format, Locale.US).format(new Date()));
    }

    public static long parseLong(String value) {
        try {
            // Null, blank or non-numeric input gives 0 because the exception is caught;
            // surrounding spaces are trimmed first.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 系统语言代码，小写；繁体中文为 tw，印尼语为 in
     */
    public static String getSystemLang() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        // Chinese with the Hans script outside TW, HK and MO stays zh.
        if ("zh".equals(lang) && ("Hant".equals(locale.getScript()) || Arrays.asList("TW", "HK", "MO").contains(locale.getCountry()))) {
            return "tw";
        }
        return "id".equals(lang) ? "in" : lang;
    }

    public static ArrayList<String> splitComma(String value) {
        // Null or empty input gives null, not an empty list, and blank items are dropped: " a, ,b
        // " gives [a, b].
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public static String insertStrToStr(String src, String insert, int index) {
        // index must lie between 0 and the length of src, or StringBuilder throws
        // StringIndexOutOfBoundsException.
        return new StringBuilder(src).insert(index, insert).toString();
    }

    public static void deleteZipFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getExtensionName(String fileName) {
        return FileUtils.getExtensionName(fileName);
    }

    public static String getFileNameNoEx(String fileName) {
        return FileUtils.getFileNameNoEx(fileName);
    }

    /**
     * 玩家画像关键字：已安装应用包名中的各个词及其出现次数
     */
    public static HashMap<String, Integer> getKeywords(Context context) {
        if (context == null) {
            return null;
        }
        HashMap<String, Integer> keywords = new HashMap<>();
        // Every dot-separated word of every installed package counts once per occurrence. Example:
        // com.example.cards and com.example.farm give com 2, example 2, cards 1 and farm 1.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            for (String word : info.packageName.toLowerCase(Locale.US).split("\\.")) {
                Integer count = keywords.get(word);
                keywords.put(word, count == null ? 1 : count + 1);
            }
        }
        return keywords;
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 插屏任务的主题：全屏透明无标题
     */
    public static int matchIntersDialogThem(TaskBean task) {
        return R.style.peldera_task_full_dialog;
    }

    /**
     * 插屏页面取数据的位置：SDK 插屏展示时为 sdk_inter，否则为弹窗的位置
     */
    public static String getIntersCurrentLocationType() {
        return ITaskManger.getInstance().isShowInterstitial() ? "sdk_inter" : ITaskManger.getInstance().getShowPopWindowLocationType();
    }

    /**
     * 要打开的 uri，为空时为 ""
     */
    public static String linkAppUri(Context context, TaskContentBean content, String uri, boolean isAppStoreUri) {
        return uri == null ? "" : uri;
    }

    /**
     * 按顺序尝试的浏览器包名（content.browser，逗号分隔）
     */
    public static ArrayList<String> getBrowserPkg(String browserType) {
        return splitComma(browserType);
    }

    /**
     * 系统默认浏览器的包名
     */
    public static String getSystemBrowPkg(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context == null ? null : context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName) ? null : info.activityInfo.packageName;
    }

    public static boolean isAppOnForeground(Context context, String pkg) {
        // A null context or package gives false. The process name is matched, and it equals the
        // package name for an app's default process.
        ActivityManager manager = context == null || pkg == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && pkg.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setCopyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // This replaces the current primary clip under a fixed label.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 图片地址：相对路径放在后台的 /res/1/ 下
     */
    public static String linkImgUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("http://") || url.contains("https://")) {
            return url;
        }
        return Constant.getUrlResource(Constant.currentDomain, "/res/1/" + url);
    }

    /**
     * 分享图片在图片缓存中的本地路径
     */
    public static String getShareImgUrl(String img) {
        if (TextUtils.isEmpty(img)) {
            return null;
        }
        // The local file is named by the MD5 of the resolved URL, so a relative path and the
        // absolute URL it resolves to share one file.
        return Constant.publicResourceDir + MD5Utils.GetMD5Code(linkImgUrl(img));
    }

    public static void clearWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Loading is stopped and history cleared before destroy; after destroy the WebView must
        // not be used again.
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * “更多”菜单的横向偏移
     */
    public static int dpToPx(Context context) {
        // Always 8 dp, converted to pixels for the context's density.
        return DeviceUtil.dip2px(context, 8);
    }

    /**
     * 状态栏高度
     */
    public static int getStateHeight(Activity activity) {
        // The framework dimen is looked up by name; when it is missing the id is 0 and the height
        // is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
