/*
 * Serves task-center data and actions as a JsModule named "offer". Each public static method takes
 * an activity and a string parameter, and either returns data as a string or triggers an action.
 * List data comes from TaskPresenterImpl and is packaged for the page. Detail-page actions find
 * the actuator saved under the location type stored at detailLocationTypeKey. List and single-task
 * clicks fetch or create an actuator, set the task's location and enter types, save it, and hand
 * it to TaskPresenterImpl.executeTask. Statistics go through TaskStatistics. Small helpers report
 * tablet status, screen size in dp and orientation.
 */
package com.peldera.stgm.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.actuator.TaskActuatorFactory;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskLanguageManager;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskShowMsg;
import com.peldera.stgm.task.view.WebActivity;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;
import com.peldera.stgm.utils.jsbridge.JsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferModule implements JsModule {

	private static final String TAG = "Task_OfferModule";

	/**
	 * 向模板页面提供任务列表数据
	 * */
	public static String getOfferDatas(WebActivity activity, String param) {
		if(DLog.isDebug()){
			DLog.d(TAG+" load task list data");
		}
		if(activity == null){
			return null;
		}
		ArrayList<TaskBean> taskBeans = null;
		// Any exception while loading leaves taskBeans null, which is handled the same way as an
		// empty list.
		try{
			String enterType = ITaskManger.getInstance().getShowTaskListType();
			taskBeans = (ArrayList<TaskBean>)TaskPresenterImpl.getInstance().loadTask(true, enterType, "list");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Finishing the activity doesn't end this method; it still continues to the packaging
		// call.
		if(taskBeans == null || taskBeans.size() <= 0){
			activity.finish();//关闭任务页面,回到游戏中
		}
		// isBack ensures the list-show statistic is recorded at most once per activity. It is also
		// skipped while TaskActuatorManager reports a task-list execution.
		if(!activity.isBack){
			if(!TaskActuatorManager.getInstance().isExecuteTaskList()){
				TaskStatistics.getInstance().taskListShow(taskBeans);
			}
			activity.isBack = true;
		}
		return TaskPresenterImpl.getInstance().packageTask(true, taskBeans);
	}
	
	/**
	 * 此方法是为了进入任务详情页
	 * */
	
	public static void gotoTaskDetial(WebActivity activity,String param){
		if(DLog.isDebug()){
			DLog.d(TAG+" click task list, taskId:"+param);
		}
		String locationType = "list";
		// param is the id of the task clicked in the list.
		TaskBean task = TaskDataImpl.getInstance().queryTaskList(param);
		TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(task);
		if(taskActuator == null){
			return;
		}
		taskActuator.setTask(task);//设置任务数据
		// Location and enter types are set before saving and executing because TaskStatistics
		// reads the enter type, and detailCopyPage reads both, from the task itself.
		task.setShowLocationType(locationType);//这一步也很关键
		task.setEnterType(ITaskManger.getInstance().getShowTaskListEnterType());
		TaskDataImpl.getInstance().saveActuatorTask(locationType, taskActuator);//保存准备执行的任务
		TaskPresenterImpl.getInstance().executeTask(activity,taskActuator, true);
	}
	
	/**
	 * 提供任务详情页的数据
	 * */
	public static String getTaskDetailData(WebActivity activity,String param){
		//如果要直接进入任务详情页，这里先预加载
		TaskPresenterImpl.getInstance().preloadTask(false);
		TaskActuator taskActuator = null;
		//详情页任务位置类型
		String locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
		//根据类型取任务执行器
		taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
		// The page receives null when no actuator is saved for the stored location type.
		if(taskActuator == null){
			return null;
		}
		//取出任务数据
		TaskBean task = taskActuator.getTask();
		// Tasks shown in the native slot are always reported with the sdk_native enter type,
		// whatever was stored before.
		if("sdk_native".equals(locationType)){
			task.setEnterType("sdk_native");
		}
		if(DLog.isDebug()){
			DLog.d(TAG+" load show detail task data，task id:" + task.getId());
		}
		return TaskPresenterImpl.getInstance().packageTask(false, task);
	}
	
	/**
	 * 领取奖励
	 * */
	public static void startAction(WebActivity activity,String param){
		if(DLog.isDebug()){
			DLog.d(TAG+" click detail page button, taskId:"+param);
		}
		TaskActuator taskActuator = null;
		//任务位置类型
		String locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
		//根据类型取任务执行器
		taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
		if(taskActuator == null){
			return;
		}
		//执行任务
		TaskPresenterImpl.getInstance().executeTask(activity, taskActuator, false);
		// After execution, a task that is neither complete nor closed is marked RUNNING and
		// written back to today's tasks.
		TaskBean task = taskActuator.getTask();
		if(task != null && !TaskTools.isCompleteOrCloseTask(task)){
			task.setTaskState(TaskState.RUNNING);
			//更新数据
			TaskDataImpl.getInstance().updateTodayTask(task);
		}
	}
	
	public static void gotoOffer(WebActivity activity, String param){
		if(DLog.isDebug()){
        	DLog.d(TAG+" gotoOffer");
        }
		//给SDK使用的类型sdk_banner/sdk_native/all/list
		String locationType = null;
		//详情页任务位置类型
		locationType = TaskBaseDataImpl.getInstance().queryData("detailLocationTypeKey");
		// For the list location, when exchangeDate() returns false the page goes back to the task
		// list instead of closing. In every other case the close is recorded and the page
		// finished.
		if("list".equals(locationType)){
			if(!TaskTools.exchangeDate()){
				if(activity != null){
					activity.showTaskList();
				}
				return;
			}
		}
		//统计关闭
		ITaskManger.getInstance().statisticsIntersPopClose(locationType);
		activity.finish();//关闭Web页面
	}

	/**
	 * 任务规则显示
	 * */
	public static void showRuleDetailCallBack(WebActivity activity, String param){
		if(DLog.isDebug()){
			DLog.d(TAG+" show rule now");
		}
		//如果要直接进入任务详情页，这里先预加载
		TaskPresenterImpl.getInstance().preloadTask(false);	
		// Only a flag on the activity is set; nothing is returned to the page.
		if(activity != null){
			activity.showRule = true;
		}
	}
	
	/**
	 * 获取show_banner任务
	 * */
	public static String getShowBannerTaskData(Activity activity, String param) {
		// The banner, native and interstitial getters differ only in the location type passed; the
		// interstitial one takes it from TaskTools.
		String showLocationType = "sdk_banner";
		return TaskDataImpl.getInstance().loadShowTaskData(showLocationType);
	}

	/**
	 * 获取show_native任务
	 * */
	public static String getShowNativeTaskData(Activity activity, String param) {
		String showLocationType = "sdk_native";
		return TaskDataImpl.getInstance().loadShowTaskData(showLocationType);
	}

	/**
	 * 获取插页任务
	 * */
	public static String getShowIntersTaskData(Activity activity,String param){
		String intersLocationType = TaskTools.getIntersCurrentLocationType();
		return TaskDataImpl.getInstance().loadShowTaskData(intersLocationType);
	}
	
	/**
	 * 执行show_banner/show_native任务
	 * */
	public static void startExcuteTask(Activity activity, String param) {
		if(DLog.isDebug()){
			DLog.d(TAG+" execute single task, msg:"+param);
		}
		TaskActuator mTaskActuator = null;
		JSONObject jsonObject = null;
		try {
			// param must be JSON whose enterType field names the location type; malformed JSON is
			// logged and the call does nothing.
			jsonObject = new JSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonObject == null){
			return;
		}
		String locationType = jsonObject.optString("enterType");
		// optString gives an empty string when enterType is absent, and that empty string is then
		// used as the lookup key.
		mTaskActuator = TaskDataImpl.getInstance().queryActuatorTask(locationType);
		if(mTaskActuator == null){
			return;
		}
		TaskBean task = mTaskActuator.getTask();
		// Already-complete tasks are not run again; unlike startAction, closed tasks are not
		// checked here.
		if(task == null || TaskTools.isCompleteTask(task)){//任务已完成
			return;
		}
		task.setShowLocationType(locationType);
		TaskPresenterImpl.getInstance().executeTask(activity, mTaskActuator, true);
	}
	
	/**
	 * Runs a task chosen by id, with the given enter type. The actuator is stored under "all" in
	 * TaskActuatorImpl rather than through TaskDataImpl as the list path does, and the page is
	 * told not to stay in list mode (false).
	 */
	public static void executeTask(Activity activity, String taskId, String enterType){
		TaskBean bean = TaskDataImpl.getInstance().queryTaskList(taskId);
		if(bean == null){
			return;
		}
		bean.setEnterType(enterType);
		TaskActuator taskActuator = TaskActuatorFactory.getTaskActuator(bean);
		if(taskActuator == null){
			return;
		}
		taskActuator.setTask(bean);
		TaskActuatorImpl.getInstance().saveTaskActuator("all", taskActuator);
		bean.setShowLocationType("all");
		TaskPresenterImpl.getInstance().executeTask(activity,taskActuator, false);
	}

	public static void exit(WebActivity activity,String param){
		try {
			if(DLog.isDebug()){
				DLog.d("task js exist");
			}
			if(activity != null){
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
     * 详情页复制口令
     */
    public static void copyToClipboard(WebActivity activity,String detailUrl) {
    	if(DLog.isDebug()){
    		DLog.d(TAG+" copyToClipboard locationType："+ITaskManger.getInstance().getCopyLocationType());
    	}
    	// Depends on TaskStatistics.detailCopyPage having stored the copy location and enter
    	// types; with no location type, nothing is copied.
    	if(TextUtils.isEmpty(ITaskManger.getInstance().getCopyLocationType())){
    		return;
    	}
    	TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(ITaskManger.getInstance().getCopyLocationType());
    	if(taskActuator == null){
    		return;
    	}
    	TaskBean task = taskActuator.getTask();
    	TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(task);
    	if(taskBranch == null){
    		return;
    	}
    	String msg = taskBranch.getDetailCopy();
    	// Restores the enter type saved when the copy page opened, so the copy statistic reports
    	// it.
    	task.setEnterType(ITaskManger.getInstance().getCopyEnterType());
    	TaskTools.setCopyText(activity,msg);
		String copyMsg = TaskLanguageManager.getInstance().matchCopyMsgLang();
		TaskShowMsg.getInstance().showCopySuccessMsg(activity, copyMsg);
    	TaskStatistics.getInstance().copyData(task);
    }

    /**
	 * 处理头部数据
	 * */
	public static String getHeadAttribute(WebActivity activity, String param){
		try {
			HashMap<String, String> taskListHeadMsg = TaskDataImpl.getInstance().queryTaskListHeadMsg();
			TaskLanguageManager languageManager = TaskLanguageManager.getInstance();
			JSONObject jsonObject = new JSONObject();
			// Without stored head data, a localized title and a default colour are used. Otherwise
			// every stored key is copied, with backgroudimg first passed through
			// TaskTools.linkImgUrl.
			if(taskListHeadMsg == null){
				jsonObject.put("headTitle", languageManager.matchTaskTitleLang());
				jsonObject.put("backgroudColor", "#DC2625");
			}else{
				Iterator<Entry<String, String>> iterator = taskListHeadMsg.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, String> next = iterator.next();
					if("backgroudimg".equals(next.getKey())){//图片处理
						String backgroudimg = TaskTools.linkImgUrl(next.getValue());
						jsonObject.put(next.getKey(), backgroudimg);
					}else{
						jsonObject.put(next.getKey(), next.getValue());
					}
				}
			}
			// These three localized strings are always added and overwrite any same-named keys
			// from the stored head data.
			jsonObject.put("earnRewards", languageManager.matchEarnMsgLang());
			jsonObject.put("copyButton", languageManager.matchCopyLang());
			jsonObject.put("headDetail", languageManager.matchHeadDetailLang());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSON error returns an empty string instead of JSON.
		return "";
	}
	/**
	 * 获取设备是手机还是平板
	 * */
	public static boolean isPad(Activity activity, String param){
		if(activity != null){
			return DeviceUtil.isPad(activity);
		}
		return false;
	}
	/**
	 * @return 设备宽度
	 * */
	public static int getScreenWidth(Activity activity, String param){
		if(activity == null){
			return 0;
		}
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager == null){
			return 0;
		}
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		// Width in density-independent pixels, truncated; for example, 1080 px at density 3.0
		// gives 360.
		int width = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.density);
		if(DLog.isDebug()){
			DLog.d(TAG+" ScreenWidth:"+width);
		}
		return width;
	}
	/**
	 * @return 设备高度
	 * */
	public static int getScreenHeight(Activity activity, String param){
		if(activity == null){
			return 0;
		}
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager == null){
			return 0;
		}
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		// Height in dp, truncated; for example, 1920 px at density 2.75 gives 698.18, which
		// becomes 698.
		int height = (int) (localDisplayMetrics.heightPixels / localDisplayMetrics.density);
		if(DLog.isDebug()){
			DLog.d(TAG+" ScreenWidth:"+height);
		}
		return height;
	}
	/**
	 * @return 是否是竖屏
	 * */
	public static boolean isPortrait(Activity activity,String param){
		// Defaults to portrait with no activity, no configuration or an undefined orientation;
		// only landscape returns false.
		if(activity == null){
			return true;
		}
		Configuration mConfiguration = activity.getResources().getConfiguration();
		if(mConfiguration == null){
			return true;
		}
		int orientation = mConfiguration.orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
			return false;
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){//竖屏
			return true;
		}
		return true;
	}

	@Override
	public String getModuleName() {
		// Name this JsModule reports for its methods.
		return "offer";
	}

}
