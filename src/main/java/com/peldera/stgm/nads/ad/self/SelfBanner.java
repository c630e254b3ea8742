/*
 * Serves banners from the in-house ad view or from a task banner, through a single lazily created
 * instance. loadAd creates the BannerAdView once, then on every call applies the size chosen by
 * AdConfigService.banner_style and reloads it. getBannerView asks AdConfig which source to prefer
 * for the "banner" slot and returns a task view or the banner view, falling back to the banner
 * view when no branch returns.
 */
package com.peldera.stgm.nads.ad.self;

import android.view.View;

import com.peldera.stgm.adboost.AdSize;
import com.peldera.stgm.adboost.BannerAdView;
import com.peldera.stgm.adboost.listener.AdListener;
import com.peldera.stgm.adboost.model.AdConfig;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.nads.ad.BannerAdAdapter;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.TaskAgent;
import com.peldera.stgm.task.TaskViewListener;

public class SelfBanner extends BannerAdAdapter {

	/**
	 * Single shared adapter whose adData is fixed to this adapter's name and the banner type.
	 */
	private static SelfBanner instance;
	private BannerAdView bannerAdView;

	private SelfBanner() {
		adData = new AdsData(getName(), "banner");
		adData.adId = getName();
	}

	public static SelfBanner getInstance() {
		if (instance == null) {
			instance = new SelfBanner();
		}
		return instance;
	}

	@Override
	public void loadAd() {

		// The view and its listener are made only once, and onAdInit is reported only then; size,
		// the loading flag and onAdStartLoad apply on every call.
		if (bannerAdView == null) {
			adsListener.onAdInit(adData);
			bannerAdView = new BannerAdView(AppStart.mApp);
			bannerAdView.setAdListener(createAdListener());
		}

		// Style 0 picks the fixed BANNER size; any other value picks SMART_BANNER.
		if (AdConfigService.banner_style == 0) {
			bannerAdView.setAdSize(AdSize.BANNER);
		} else {
			bannerAdView.setAdSize(AdSize.SMART_BANNER);
		}
		loading = true;
		bannerAdView.loadAd();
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
		};
	}

	@Override
	public View getBannerView() {
		// Handing out the view clears readiness, so isReady stays false until the next load
		// succeeds. showAd runs before the source is chosen, even when a task view is returned.
		ready = false;
		if (bannerAdView != null) {
			bannerAdView.showAd();
		}
		// Mode 1 consults showSelfTask: its value 1 tries the self ad and then the task banner,
		// any other value tries the task banner and then the self ad. Mode 2 tries only the task
		// banner; mode 3 and any other value try only the self ad. For example mode 1, order 0, no
		// task data but a self ad present returns bannerAdView.
		switch (AdConfig.getInstance().detectionSelfTask("banner", null)){
			case 1:
				switch (AdConfig.getInstance().showSelfTask("banner", null)){
					case 1:
						if (DataAdapter.hasSelfAd("banner", null)) {
							return bannerAdView;
						}
						if (TaskAgent.hasBannerTaskData()) {
							// banner_style 0 requests task banner variant 2 and any other style
							// variant 1; the listeners passed have empty methods.
							if(AdConfigService.banner_style == 0){
								return TaskAgent.getTaskBannerView(2, new TaskViewListener() {
									@Override
									public void onShow() {

									}

									@Override
									public void onClose() {

									}
								});
							}else {
								return TaskAgent.getTaskBannerView(1, new TaskViewListener() {
									@Override
									public void onShow() {

									}

									@Override
									public void onClose() {

									}
								});
							}
						}
						break;
					default:
						if (TaskAgent.hasBannerTaskData()) {
							if(AdConfigService.banner_style == 0){
								return TaskAgent.getTaskBannerView(2, new TaskViewListener() {
									@Override
									public void onShow() {

									}

									@Override
									public void onClose() {

									}
								});
							}else {
								return TaskAgent.getTaskBannerView(1, new TaskViewListener() {
									@Override
									public void onShow() {

									}

									@Override
									public void onClose() {

									}
								});
							}
						}
						if (DataAdapter.hasSelfAd("banner", null)) {
							return bannerAdView;
						}
						break;
				}
				break;
			case 2:
				if (TaskAgent.hasBannerTaskData()) {
					if(AdConfigService.banner_style == 0){
						return TaskAgent.getTaskBannerView(2, new TaskViewListener() {
							@Override
							public void onShow() {

							}

							@Override
							public void onClose() {

							}
						});
					}else {
						return TaskAgent.getTaskBannerView(1, new TaskViewListener() {
							@Override
							public void onShow() {

							}

							@Override
							public void onClose() {

							}
						});
					}
				}
				break;
			case 3:
				if (DataAdapter.hasSelfAd("banner", null)) {
					return bannerAdView;
				}
				break;
			default:
				if (DataAdapter.hasSelfAd("banner", null)) {
					return bannerAdView;
				}
				break;
		}
		// When no branch returns, the banner view is returned anyway, which is null if loadAd
		// never ran.
		return bannerAdView;
	}

	@Override
	public boolean isReady() {
		// Needs the listener's ready flag, a created view and the view's own readiness.
		return ready && bannerAdView != null && bannerAdView.isReady();
	}

	@Override
	public String getName() {
		return "fineadboost";
	}
}
