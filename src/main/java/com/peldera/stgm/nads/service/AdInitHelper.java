/*
 * Answers whether a network may be initialized: every platform is allowed when the config's
 * adInitValueList is null or empty, otherwise only names absent from it, and adType plays no part.
 */
package com.peldera.stgm.nads.service;

/**
 * 广告SDK是否已经初始化
 */

public class AdInitHelper{
	private AdInitHelper(){}

    public static AdInitHelper getInstance() {
        return AdInitHelper.SingletonHolder.instance;
    }

    private static class SingletonHolder{
        private static final AdInitHelper instance = new AdInitHelper();
    }

	public boolean checkInit(String adType, String platformName){
		if (AdConfigService.getInstance().adInitValueList == null || AdConfigService.getInstance().adInitValueList.isEmpty()) {
			return true;
		}

		return !AdConfigService.getInstance().adInitValueList.contains(platformName);
	}

}
