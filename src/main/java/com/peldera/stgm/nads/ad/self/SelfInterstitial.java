/*
 * Single shared adapter for the in-house interstitial, backed by the InterstitialAd singleton.
 * loadAd attaches this adapter's listener on first use and requests a load each time. isReady
 * performs that first load itself if needed, then asks InterstitialAd whether an ad exists for the
 * page.
 */
package com.peldera.stgm.nads.ad.self;

import com.peldera.stgm.adboost.InterstitialAd;
import com.peldera.stgm.adboost.listener.AdListener;
import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.utils.DLog;

public class SelfInterstitial extends InterstitialAdAdapter {

	private static SelfInterstitial instance;
	private InterstitialAd interstitialAd;

	private SelfInterstitial() {
		adData = new AdsData(getName(), "interstitial");
		adData.adId = getName();
	}

	public static SelfInterstitial getInstance() {
		if (instance == null) {
			instance = new SelfInterstitial();
		}
		return instance;
	}

	@Override
	public void loadAd() {
		if (interstitialAd == null) {
			adsListener.onAdInit(adData);
			// The listener is attached only on the first load.
			interstitialAd = InterstitialAd.getInstance();
			interstitialAd.setAdListener(createAdListener());
		}
		if (DLog.isDebug()) {
			DLog.d("SelfInterstitial - loadAd()");
		}
		// onAdStartLoad is reported before the load request here.
		adsListener.onAdStartLoad(adData);
		interstitialAd.loadAd();
	}

	private AdListener createAdListener() {
		return new AdListener() {

			// Only this callback touches the inherited flags, and ready is never set in this
			// class, so readiness comes from hasInterstitial.
			@Override
			public void onAdShow() {
				loading = false;
				adsListener.onAdShow(adData);
			}

			@Override
			public void onAdClosed() {
				adsListener.onAdClosed(adData);
			}

			@Override
			public void onAdError(String message) {
				adsListener.onAdError(adData, message, null);
			}

			@Override
			public void onAdLoaded() {
				adsListener.onAdLoadSucceeded(adData);
			}

			@Override
			public void onAdClicked() {
				adsListener.onAdClicked(adData);
			}
		};
	}

	@Override
	public void show(String page) {
		try {
			if (interstitialAd != null) {
				adData.page = page;
				// A load is requested right before each show.
				interstitialAd.loadAd();
				interstitialAd.show(page);
			}
		} catch (Exception e) {
			DLog.e(e);
		}
	}

	@Override
	public boolean isReady() {
		if(interstitialAd == null) {
			loadAd();
		}
		// Passes null to check without a specific page; calling isReady may start a load as a side
		// effect.
		return InterstitialAd.hasInterstitial(null);
	}

	@Override
	public boolean isReady(String page) {
		if(interstitialAd == null) {
			loadAd();
		}
		return InterstitialAd.hasInterstitial(page);
	}

	@Override
	public String getName() {
		return "fineadboost";
	}
}
