/*
 * Captures uncaught exceptions for the whole process. init stores a Context, remembers the
 * previous default handler and installs the single shared instance in its place. On a crash,
 * uncaughtException runs handleException, which fills deviceInfo with the app version and the
 * readable static Build fields, logs the throwable and, when external storage is mounted, writes
 * those pairs plus the stack traces to a timestamped file in a hidden directory on external
 * storage. If a previous handler was set, it then receives the same thread and throwable. init
 * must run before any crash, since collectDeviceInfo uses the stored context.
 */
package com.peldera.stgm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局未捕获异常处理，将崩溃信息写入外部存储
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Eagerly created singleton; the private constructor makes getInstance the only way to obtain
	 * it.
	 */
	private static CrashHandler instance = new CrashHandler();
    private Context context;
    // 原先的默认异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 版本及设备信息
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Produces the readable time part of the log file name as year-month-day-hour-minute-second
     * joined by dashes.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    	
    }

	public static CrashHandler getInstance() {
		return instance;
	}

    /**
     * 注册为默认异常处理器
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // Captured before replacing it, so the crash can still be passed on to whatever handler
        // was installed before.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If ex is null, or no previous handler existed, the crash ends here without being
        // forwarded.
        if(handleException(ex) && defaultHandler != null) {
            // 交给原先的处理器
            defaultHandler.uncaughtException(thread, ex);
        }
    }
    
    /**
     * @param ex
     * @return ex 不为 null 时返回 true
     */
    private boolean handleException(Throwable ex) {
        if(ex == null) {
            return false;
        }
        
        // Collected at crash time; the keys stay the same on every run, so repeated crashes
        // overwrite entries rather than accumulate them.
        collectDeviceInfo(context);

        DLog.e("System Fafal Exception!!!",ex);
        
        // Without mounted external storage the crash is only logged, and the method still returns
        // true so forwarding happens.
        if (FileUtils.existSDCard()) {
        	saveCrashInfo(ex);
        }
        return true;
    }

    /**
     * 收集版本号和 Build 字段
     * @param context
     */
    private void collectDeviceInfo(Context context) {

        // If the own package is not found, the version keys stay absent and the Build fields are
        // still collected.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(pi != null) {

                // A missing versionName is recorded as the literal text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = Integer.toString(pi.versionCode);

                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // getDeclaredFields also returns instance fields; field.get(null) throws for those and
        // toString throws for null values, so the empty catch skips them and only non-null static
        // values reach the map.
        Field[] fields = Build.class.getDeclaredFields();
        for(Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch(Exception e) {
            }
        }
    }

    /**
     * 将设备信息和堆栈写入日志文件
     * @param ex
     */
    private void saveCrashInfo(Throwable ex) {
        StringBuilder content = new StringBuilder();
        // HashMap order, so the key=value lines come out in no fixed order, one pair per line.
        for(Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            content.append(key).append("=").append(value).append("\n");
        }
        
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already includes the Caused by sections; the loop below prints each
        // cause again as its own full trace.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while(cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        content.append(writer.toString());

        FileOutputStream fos = null;
        try {
            long timeStamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // Combines the readable time with the raw millisecond count, e.g.
            // temp-<time>-<millis>.log, so two crashes in the same second still get different
            // names.
            String fileName = "temp-" + time + "-" + timeStamp + ".log";
            if (FileUtils.existSDCard()) {
            	File externalPath = FileUtils.getExternalStoragePath();
            	// Gives up without writing when storage became unavailable between the two checks.
            	if (externalPath == null || !externalPath.exists()) {
            		return;
            	}
            	String parentPath = externalPath.getAbsolutePath() + File.separator + ".syscra";
                File dir = new File(parentPath);
                if (!dir.exists()) {
                	dir.mkdirs();
                }
                fos = new FileOutputStream(parentPath + File.separator + fileName);
                // Bytes use the platform default charset; failures while writing are swallowed so
                // they do not replace the original crash.
                fos.write(content.toString().getBytes());
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                	fos.close();
                }
            } catch (IOException e) {
            }
        }
        
    }
}
