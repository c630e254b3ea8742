/*
 * Keeps app timing figures in the CacheManager disk cache: install and pause timestamps, running
 * totals of use and active seconds, and the start date of the current active period. Readers
 * swallow failures and fall back to 0, and writes are queued by saveAsync, so a read right after a
 * write may see the old value.
 */
package com.peldera.stgm.data.utils;

import com.peldera.stgm.data.DataAgent;
import com.peldera.stgm.utils.DLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInstallHelper {

	/**
	 * Writes only while getAppInstallTime reports 0, that is, while no install time is stored;
	 * true means the write was queued.
	 */
	public static boolean setAppInstallTimeAt() {
		if (getAppInstallTime() == 0) {
			try {
				CacheManager.saveAsync("YiFans_AppInstallTime",
						System.currentTimeMillis() / 1000);
				return true;
			} catch (Exception excep) {
			}
		}
		return false;
	}

	/**
	 * A missing key makes the Long cast unbox null and throw, so the catch leaves 0.
	 */
	private static long readAppInstallTime() {
		long ret = 0;
		try {
			ret = (Long) CacheManager.getCache("YiFans_AppInstallTime");
		} catch (Exception excep) {
		}
		return ret;
	}

	/**
	 * Returns the seconds elapsed since install, not the install time itself.
	 */
	public static long getAppInstallTime() {
		long appInstallTime = readAppInstallTime();
		if (appInstallTime == 0)
			return 0;
		long now = System.currentTimeMillis() / 1000;
		return now - appInstallTime;
	}

	static boolean saveAppUseTime() {
		long dif = getAppUseTime();
		try {
			CacheManager.saveAsync("YiFans_AppUsedTime", dif);
			return true;
		} catch (Exception excep) {
		}
		return false;
	}

	public static long getAppUseTime() {
		long dif = 0;
		try {
			long rsTime = ForeBackgroundManager.getInstance().lastResumeTime;
			// Adds 300 ms before truncating to seconds, so 4,750 ms since resume gives (4750 +
			// 300) / 1000 = 5 s, and the stored total is then added.
			dif = (System.currentTimeMillis() - rsTime+300) / 1000;
			Object curUsedTime = CacheManager.getCache("YiFans_AppUsedTime");
			if (curUsedTime != null) {
				dif = dif + (Long) curUsedTime;
			}
		} catch (Exception excep) {
			dif = 0;
		}
		return dif;
	}

	public static boolean checkSession() {
		boolean ret = false;
		try {
			Object curActiveDate = CacheManager.getCache("YiFans_AppActiveDate");
			// Starts a new active period when no date is stored; its writes are queued, so the
			// pause time read below may still be the old one.
			if (curActiveDate == null)
				AppInstallHelper.clearActiveTime();
			Object appPausedTime = CacheManager.getCache("YiFans_AppPauseTime");
			if (appPausedTime != null) {
				long now = System.currentTimeMillis();
				long diff = now - (Long) appPausedTime;
				// sessionLimit is in seconds and the pause time in milliseconds; with a limit of
				// 30, a pause 31,000 ms ago returns true.
				if (diff > DataAgent.sessionLimit * 1000L){
					ret = true;
				}
			}
		} catch (Exception excep) {
		}
		return ret;
	}

	public static long getAppActiveTime() {
		long ret = 0;
		try {
			ret = (Long) CacheManager.getCache("YiFans_AppActiveTime");
		} catch (Exception excep) {
		}
		return ret;
	}

	public static long calcAppActiveTime() {
		long dif = 0;
		try {
			long rsTime = ForeBackgroundManager.getInstance().lastResumeTime;
			dif = (System.currentTimeMillis() - rsTime) / 1000;
			long savedActiveTime = getAppActiveTime();
			dif = savedActiveTime + dif;
		} catch (Exception excep) {
			return 0;
		}
		return dif;
	}

	public static long getAppPauseTime() {
		long ret = 0;
		try {
			ret = (Long) CacheManager.getCache("YiFans_AppPauseTime");
		} catch (Exception excep) {
		}
		return ret;
	}

	public static String getAppActiveDate() {
		String ret = "";
		try {
			// Null when nothing is stored; empty only when the read or the cast fails.
			ret = (String) CacheManager.getCache("YiFans_AppActiveDate");
		} catch (Exception excep) {
		}
		return ret;
	}

	public static void setActiveTime() {
		long currentActiveTime = calcAppActiveTime();
		try {
			CacheManager.saveAsync("YiFans_AppActiveTime", currentActiveTime);
			if (DLog.isDebug())
				DLog.d("Statistics setActiveTime" + " => active_time: "
						+ currentActiveTime);
		} catch (Exception excep) {
		}
	}

	public static void setAppPauseTime() {
		try {
			CacheManager.saveAsync("YiFans_AppPauseTime",
					System.currentTimeMillis());
		} catch (Exception excep) {
		}
	}

	public static void clearActiveTime() {
		try {
			CacheManager.saveAsync("YiFans_AppPauseTime", 0L);
			CacheManager.saveAsync("YiFans_AppActiveTime", 0L);

			// Local time with milliseconds, which getAppActiveDate reads back and
			// onActivityResumed reports with the active time.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String activeDate = formatter.format(curDate);
			CacheManager.saveAsync("YiFans_AppActiveDate", activeDate);
		} catch (Exception excep) {
		}
	}

}
