/*
 * Keeps the offer-wall HTML template on local storage current and builds the file URLs a web view
 * loads. startDownTemplate reads the stored template bean, checks for offerwall.html under the
 * local template directory, and downloads the zip over HTTPS when the file is missing or the bean
 * requests an update. On success the zip is saved, unzipped and passed by name to deleteTemplate.
 * The bean is then stored again with its update flag cleared, so the next start skips the
 * download. The singleton's downingTemplate flag stops a second download from starting until a
 * callback clears it.
 */
package com.peldera.stgm.task.model;

import android.text.TextUtils;

import com.peldera.stgm.task.bean.TaskTemplateBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskTemplateManager;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.http.HttpClient;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.File;
import java.io.IOException;

/**
 * 模板处理
 * */
public class TaskTemplateImpl {
	
	/**
	 * Set to true before the request is issued and cleared on the failure path, the zip-not-saved
	 * path and the success path.
	 */
	private boolean downingTemplate = false;
	
	private static final TaskTemplateImpl instance = new TaskTemplateImpl();
	
	private TaskTemplateImpl(){
		
	}
	
	public boolean isDowningTemplate() {
		return downingTemplate;
	}

	public void setDowningTemplate(boolean downingTemplate) {
		this.downingTemplate = downingTemplate;
	}

	public static TaskTemplateImpl getInstance(){
		return instance;
	}
	
	/**
	 * 下载模板
	 * */
	public void startDownTemplate(){
		// Returns early when no template bean has been saved yet; a stored value of any other type
		// is ignored.
		Object object = TaskBaseDataImpl.getInstance().queryObject("defaultTemplateKey");
		if(object == null){
			return;
		}
		if(object instanceof TaskTemplateBean){
			TaskTemplateBean templateBean = (TaskTemplateBean)object;
			//获取模板地址
			String templatePath = templateBean.getTemplatePath();
			//获取模板名称
			String templateName = getDefaultTemplateName(templatePath);
			boolean updateTemplate = templateBean.isUpdateTemplate();
			boolean existTemplate = existTemplate(templateName);
			String templateUrl = buildTemplateUrl(templatePath);
			// Example: file present and update flag false skips the download; file missing, or
			// update flag true, starts the fetch.
			if(!existTemplate || updateTemplate){//不存在模板或者需要更新模板
				downloadTemplate(templateUrl, templateName, templateBean);
			}
		}
	}
	
	/**
	 * 获取模板名称
	 * */
	public String getDefaultTemplateName(String templatePath){
		TaskTemplateManager manager = TaskTemplateManager.getInstance();
		return manager.getTemplateName(templatePath);
	}
	
	/**
	 * 判断资源文件是否存在
	 * */
	public boolean existTemplate(String templateName){
		if(!TextUtils.isEmpty(templateName)){
			String localTemplatePath = buildLocalTemplatePath(templateName);
			// Only the presence of offerwall.html decides whether the template counts as existing.
			localTemplatePath = localTemplatePath + "/offerwall.html";
			if(DLog.isDebug()){
				DLog.d(" task template path:"+localTemplatePath);
			}
			boolean exist = new File(localTemplatePath).exists();
			// ITaskManger is updated only when the name is non-empty; an empty name returns false
			// and leaves it unchanged.
			ITaskManger.getInstance().setExistTemplate(exist);
			if(exist){
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载模板
	 * */
	private void downloadTemplate(final String url,final String templateName, final TaskTemplateBean templateBean){
		// While a download is in flight, further calls return at once, so the same zip is not
		// fetched twice.
		if(isDowningTemplate()){
			if(DLog.isDebug()){
				DLog.d("task downloading template");
			}
			return;
		}
		if(DLog.isDebug()){
			DLog.d("task template url path:"+url+" downloading:"+isDowningTemplate());
		}
		setDowningTemplate(true);
		HttpClient.get(new Request(url),new TaskTemplateBaseImpl(url,templateName,templateBean,new TaskTemplateBase() {
			
			@Override
			public void onTemplateFailure(Request request, IOException e,final String url,final String templateName) {
				if(DLog.isDebug()){
					DLog.d("TaskTemplateImpl down template fail:"+templateName);
				}
				setDowningTemplate(false);
			}
			
			@Override
			public void onTemplateSuccess(Response response,final String url,final String templateName, TaskTemplateBean taskTemplate) {
				if(DLog.isDebug()){
					DLog.d("TaskTemplateImpl down template success:"+templateName);
				}
				File zipTemplate = saveTemplateZip(response, templateName);//保存zip
				// When the zip can't be saved, the stored bean keeps its update flag, so the next
				// start tries again.
				if(zipTemplate == null){
					setDowningTemplate(false);
					return;
				}
				unZipTemplate(zipTemplate);//解压缩
				deleteTemplate(templateName);
				// The bean is saved with update false only after saving and unzipping, so an
				// earlier failure leaves it marked for update.
				if(taskTemplate != null){
					taskTemplate.setUpdateTemplate(false);//已经更新模板
					//保存模板
					TaskBaseDataImpl.getInstance().saveObject("defaultTemplateKey", taskTemplate);
				}
				setDowningTemplate(false);
			}
		}));
	}

	/**
	 * 删除模板
	 * */
	private void deleteTemplate(String templateName){
		TaskTemplateManager.getInstance().deleteTemplate(templateName);
	}


	/**
	 * 保存模板zip文件
	 * */
	private File saveTemplateZip(Response response,String templateName){
		String directoryPath = TaskConstant.defaultTemplatePubPath + File.separator;
		return TaskTemplateManager.getInstance().saveZipTemplate(response, templateName, directoryPath);
	}
	
	/**
	 * 解压缩模板
	 * */
	private void unZipTemplate(File zipTemplate){
		if(zipTemplate != null){
			TaskTemplateManager.getInstance().unZipFile(zipTemplate);
		}
	}
	
	/**
	 * 构造模板URL
	 * */
	private String buildTemplateUrl(String templatePath){
		return "https://" + TaskConstant.current_domain + templatePath;
	}
	
	/**
	 * 构建模板本地存储路径
	 * */
	private String buildLocalTemplatePath(String templateName){
		return TaskConstant.defaultTemplatePubPath + File.separator + templateName;
	}
	
	/**
	 * 获取webView加载模板path
	 * @param type 模板页面名称，为空时按isTaskDetail选择
	 * @param isTaskDetail true:taskdetail  false:offerwall
	 * */
	public String getTemplateLocalLoadPath(String type, boolean isTaskDetail){
		// Returns null when no template bean is stored.
		TaskTemplateBean templateBean = (TaskTemplateBean) TaskBaseDataImpl.getInstance().queryObject("defaultTemplateKey");
		if(templateBean == null){
			return null;
		}
		String templatePubPath = TaskConstant.defaultTemplatePubPath;
		String taskTemplatePath = templateBean.getTemplatePath();
		String templateName = getDefaultTemplateName(taskTemplatePath);
		if(TextUtils.isEmpty(type)){
			if(isTaskDetail){
				type = "taskdetail";
			}else{
				type = "offerwall";
			}
		}
		return "file://" + templatePubPath + File.separator + templateName + File.separator + type + ".html";
	}
}
