/*
 * Supplies native ads for a page from the in-house NativeAdView or from a task native view. loadAd
 * builds a new view with its listener on every call and loads it, and the listener keeps the ready
 * and loading flags. bindView, given the inherited adLayout, asks AdConfig which source to prefer
 * for the "native" slot and page, then clears the layout, reports onAdShow and adds the chosen
 * view.
 */
package com.peldera.stgm.nads.ad.self;

import com.peldera.stgm.adboost.NativeAdView;
import com.peldera.stgm.adboost.listener.AdListener;
import com.peldera.stgm.adboost.model.AdConfig;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.nads.ad.NativeAdAdapter;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.TaskAgent;
import com.peldera.stgm.task.TaskViewListener;

public class SelfNative extends NativeAdAdapter {

	private static SelfNative instance;
	private NativeAdView nativeAdView;

	private SelfNative() {
		adData = new AdsData(getName(), "native");
		adData.adId = getName();
	}

	public static SelfNative getInstance() {
		if (instance == null) {
			instance = new SelfNative();
		}
		return instance;
	}

	@Override
	public void loadAd() {
		// Each call replaces nativeAdView with a new instance and reports onAdInit again.
		adsListener.onAdInit(adData);
		nativeAdView = new NativeAdView(AppStart.mApp);
		nativeAdView.setAdListener(createAdListener());
		loading = true;
		nativeAdView.loadAd();
		adsListener.onAdStartLoad(adData);
	}

	private AdListener createAdListener() {
		return new AdListener() {

			public void onAdError(String message) {
				ready = false;
				loading = false;
				adsListener.onAdError(adData, message, null);
			}

			public void onAdLoaded() {
				ready = true;
				loading = false;
				adsListener.onAdLoadSucceeded(adData);
			}

			public void onAdClicked() {
				adsListener.onAdClicked(adData);
			}

			@Override
			public void onAdShow() {
				// Showing clears readiness, so isReady is false until the next successful load;
				// adsListener.onAdShow is reported by bindView instead.
				super.onAdShow();
				ready = false;
				loading = false;
			}
		};
	}

	@Override
	public void bindView(String page) {
		// page is stored even when the rest is skipped because adLayout or nativeAdView is null.
		adData.page = page;
		if (adLayout != null && nativeAdView != null) {
			// Mode 1 with showSelfTask 1 tries the self ad and then the task view; mode 1 with any
			// other value, and mode 2, try the task view and then the self ad. Mode 3 and any
			// other value try only the self ad. With no candidate the layout is left untouched and
			// no show is reported; for example mode 2, no task data and a self ad present adds
			// nativeAdView and calls showAd.
			switch (AdConfig.getInstance().detectionSelfTask("native", page)){
				case 1:
					switch (AdConfig.getInstance().showSelfTask("native", page)){
						case 1:
							if (DataAdapter.hasSelfAd("native", page)) {
								// The layout is cleared only once a source is confirmed, and
								// onAdShow is reported before the view is added.
								adLayout.removeAllViews();
								adsListener.onAdShow(adData);
								adLayout.addView(nativeAdView);
								nativeAdView.showAd();
							}else {
								if (TaskAgent.hasNativeTaskData()) {
									adLayout.removeAllViews();
									adsListener.onAdShow(adData);
									adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
										@Override
										public void onShow() {

										}

										@Override
										public void onClose() {

										}
									}));
								}
							}
							break;
						default:
							if (TaskAgent.hasNativeTaskData()) {
								adLayout.removeAllViews();
								adsListener.onAdShow(adData);
								adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
									@Override
									public void onShow() {

									}

									@Override
									public void onClose() {

									}
								}));
							}else {
								if (DataAdapter.hasSelfAd("native", page)) {
									adLayout.removeAllViews();
									adsListener.onAdShow(adData);
									adLayout.addView(nativeAdView);
									nativeAdView.showAd();
								}
							}
							break;
					}
					break;
				case 2:
					if (TaskAgent.hasNativeTaskData()) {
						adLayout.removeAllViews();
						adsListener.onAdShow(adData);
						adLayout.addView(TaskAgent.getTaskNativeView(new TaskViewListener() {
							@Override
							public void onShow() {

							}

							@Override
							public void onClose() {

							}
						}));
					}else {
						if (DataAdapter.hasSelfAd("native", page)) {
							adLayout.removeAllViews();
							adsListener.onAdShow(adData);
							adLayout.addView(nativeAdView);
							nativeAdView.showAd();
						}
					}
					break;
				case 3:
					if (DataAdapter.hasSelfAd("native", page)) {
						adLayout.removeAllViews();
						adsListener.onAdShow(adData);
						adLayout.addView(nativeAdView);
						nativeAdView.showAd();
					}
					break;
				default:
					if (DataAdapter.hasSelfAd("native", page)) {
						adLayout.removeAllViews();
						adsListener.onAdShow(adData);
						adLayout.addView(nativeAdView);
						nativeAdView.showAd();
					}
					break;

			}
		}
	}

	@Override
	public boolean isReady() {
		// Reflects only the flag kept by the listener callbacks.
		return ready;
	}

	@Override
	public String getName() {
		return "fineadboost";
	}
}
