/*
 * Turns an AdBase description into a concrete adapter. createAdAdapter first checks that the name
 * and type are set and that the named platform's SDK is present. It then picks a per-type builder
 * from adBase.type, and that builder picks the class from adBase.name. Any combination not matched
 * returns null, so callers must null-check the result. Each successful call creates a new adapter
 * instance, and nothing is cached here.
 */
package com.peldera.stgm.nads.ad;

import android.text.TextUtils;

import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.nads.AdPlatform;
import com.peldera.stgm.nads.ad.adcolony.AdColonyBanner;
import com.peldera.stgm.nads.ad.adcolony.AdColonyInterstitial;
import com.peldera.stgm.nads.ad.adcolony.AdColonyNative;
import com.peldera.stgm.nads.ad.adcolony.AdColonyVideo;
import com.peldera.stgm.nads.ad.admob.AdMobBanner;
import com.peldera.stgm.nads.ad.admob.AdMobInterstitial;
import com.peldera.stgm.nads.ad.admob.AdMobNative;
import com.peldera.stgm.nads.ad.admob.AdMobVideo;
import com.peldera.stgm.nads.ad.admob.AdNative;
import com.peldera.stgm.nads.ad.admob.AdNativeBanner;
import com.peldera.stgm.nads.ad.admob.AdNativeInterstitial;
import com.peldera.stgm.nads.ad.applovin.AppLovinInterstitial;
import com.peldera.stgm.nads.ad.applovin.AppLovinVideo;
import com.peldera.stgm.nads.ad.appnext.ANBanner;
import com.peldera.stgm.nads.ad.appnext.ANInterstitial;
import com.peldera.stgm.nads.ad.appnext.AppnextInterstitial;
import com.peldera.stgm.nads.ad.appnext.AppnextNative;
import com.peldera.stgm.nads.ad.appnext.AppnextVideo;
import com.peldera.stgm.nads.ad.chartboost.ChartBoostInterstitial;
import com.peldera.stgm.nads.ad.chartboost.ChartBoostVideo;
import com.peldera.stgm.nads.ad.facebook.FBBanner;
import com.peldera.stgm.nads.ad.facebook.FBInterstitial;
import com.peldera.stgm.nads.ad.facebook.FacebookBanner;
import com.peldera.stgm.nads.ad.facebook.FacebookInterstitial;
import com.peldera.stgm.nads.ad.facebook.FacebookNative;
import com.peldera.stgm.nads.ad.facebook.FacebookVideo;
import com.peldera.stgm.nads.ad.fbidding.FbiddingBanner;
import com.peldera.stgm.nads.ad.fbidding.FbiddingInterstitial;
import com.peldera.stgm.nads.ad.fbidding.FbiddingNative;
import com.peldera.stgm.nads.ad.fbidding.FbiddingVideo;
import com.peldera.stgm.nads.ad.inmobi.InMoBiAdBanner;
import com.peldera.stgm.nads.ad.inmobi.InMoBiAdInterstitial;
import com.peldera.stgm.nads.ad.inmobi.InMoBiAdNative;
import com.peldera.stgm.nads.ad.inmobi.InMoBiAdVideo;
import com.peldera.stgm.nads.ad.ironsource.IronSourceInterstitial;
import com.peldera.stgm.nads.ad.ironsource.IronSourceVideo;
import com.peldera.stgm.nads.ad.mobvista.MobvistaInterstitial;
import com.peldera.stgm.nads.ad.mobvista.MobvistaVideo;
import com.peldera.stgm.nads.ad.sen.SenPlayIcon;
import com.peldera.stgm.nads.ad.sen.SenVideo;
import com.peldera.stgm.nads.ad.tapjoy.TapjoyInterstitial;
import com.peldera.stgm.nads.ad.tapjoy.TapjoyOfferWall;
import com.peldera.stgm.nads.ad.tapjoy.TapjoyVideo;
import com.peldera.stgm.nads.ad.unity.UnityInterstitial;
import com.peldera.stgm.nads.ad.unity.UnityVideo;

public class AdAdapterFactory {

    /**
     * Type strings are compared case-sensitively, so "Banner" or an unlisted type such as "reward"
     * yields null. For example, name "admob" with type "video" passes the gate, reaches
     * createVideoAdAdapter and returns an AdMobVideo.
     */
    public static AdAdapter createAdAdapter(AdBase adBase) {
        if (!hasThisPlatform(adBase)) {
            return null;
        }

        if ("banner".equals(adBase.type)) {
           return createBannerAdAdapter(adBase);
        } else if ("interstitial".equals(adBase.type)) {
            return createInterstitialAdAdapter(adBase);
        } else if ("native".equals(adBase.type)) {
            return createNativeAdAdapter(adBase);
        } else if ("video".equals(adBase.type)) {
            return createVideoAdAdapter(adBase);
        } else if ("offerwall".equals(adBase.type)) {
            return createOfferWallAdapterr(adBase);
        } else if ("playicon".equals(adBase.type)) {
            return createPlayIconAdapter(adBase);
        }

        // Reached for any type other than the six strings above.
        return null;
    }

    /**
     * Maps a platform name to its banner class. The per-type builders read adBase.name directly,
     * so they need a non-null adBase; createAdAdapter ensures this through hasThisPlatform. Names
     * with no banner class here, such as "unityads" or "tapjoy", give null.
     */
    public static BannerAdAdapter createBannerAdAdapter(AdBase adBase) {
        if ("adcolony".equals(adBase.name)) {
            return new AdColonyBanner();
        }else if ("admob".equals(adBase.name)) {
            return new AdMobBanner();
        }else if ("adnative".equals(adBase.name)) {
            // "adnative" and "annative" are separate keys that select AdNativeBanner and ANBanner
            // respectively.
            return new AdNativeBanner();
        } else if ("annative".equals(adBase.name)) {
            return new ANBanner();
        }else if ("facebook".equals(adBase.name)) {
            return new FacebookBanner();
        }else if ("fbnative".equals(adBase.name)) {
            // "fbnative" and "facebook" are separate keys, giving FBBanner and FacebookBanner, and
            // "fbidding" gives a third class.
            return new FBBanner();
        }else if ("fbidding".equals(adBase.name)) {
            return new FbiddingBanner();
        }
        else if ("inmobi".equals(adBase.name)) {
            return new InMoBiAdBanner();
        }
        return null;
    }

    /**
     * Maps a platform name to its interstitial class. This type recognises the widest set of
     * names; for example, "ironsrc" gives IronSourceInterstitial and "applovin" gives
     * AppLovinInterstitial. Comparison is exact, so "IronSrc" falls through to null.
     */
    public static InterstitialAdAdapter createInterstitialAdAdapter(AdBase adBase) {
         if ("adcolony".equals(adBase.name)) {
            return new AdColonyInterstitial();
        }else if ("admob".equals(adBase.name)) {
            return new AdMobInterstitial();
        }
        else if ("adnative".equals(adBase.name)) {
            return new AdNativeInterstitial();
        }else if ("annative".equals(adBase.name)) {
            return new ANInterstitial();
        }else if ("appnext".equals(adBase.name)) {
            return new AppnextInterstitial();
        }else if ("facebook".equals(adBase.name)) {
            return new FacebookInterstitial();
        }else if ("fbnative".equals(adBase.name)) {
            return new FBInterstitial();
        }else if ("ironsrc".equals(adBase.name)) {
            return new IronSourceInterstitial();
        }else if ("mobvista".equals(adBase.name)) {
             return new MobvistaInterstitial();
         }else if ("unityads".equals(adBase.name)) {
             return new UnityInterstitial();
         } else if ("vungle".equals(adBase.name)) {
         }else if ("fbidding".equals(adBase.name)) {
             // "fbidding" selects a separate interstitial class from "facebook" and "fbnative".
             return new FbiddingInterstitial();
         }else if ("tapjoy".equals(adBase.name)) {
             return new TapjoyInterstitial();
         }
        else if ("inmobi".equals(adBase.name)) {
             return new InMoBiAdInterstitial();
         } else if ("chartboost".equals(adBase.name)) {
            return new ChartBoostInterstitial();
        } else if ("applovin".equals(adBase.name)) {
            return new AppLovinInterstitial();
        }
        return null;
    }


    /**
     * Maps a platform name to its native class. "annative" and "fbnative" are not matched here, so
     * they return null for the native type even though they have banner and interstitial classes.
     */
    public static NativeAdAdapter createNativeAdAdapter(AdBase adBase) {
        if ("adcolony".equals(adBase.name)) {
            return new AdColonyNative();
        }else if ("admob".equals(adBase.name)) {
            return new AdMobNative();
        }else if ("adnative".equals(adBase.name)) {
            return new AdNative();
        }else if ("appnext".equals(adBase.name)) {
            return new AppnextNative();
        }else if ("facebook".equals(adBase.name)) {
            return new FacebookNative();
        }else if ("vungle".equals(adBase.name)) {
        } else if ("fbidding".equals(adBase.name)) {
            return new FbiddingNative();
        }
        else if ("inmobi".equals(adBase.name)) {
            return new InMoBiAdNative();
        }
        return null;
    }


    /**
     * Maps a platform name to its video class. "admob", "tapjoy", "chartboost" and "applovin" each
     * have a video class, and any name not listed returns null.
     */
    public static VideoAdAdapter createVideoAdAdapter(AdBase adBase) {
        if ("adcolony".equals(adBase.name)) {
            return new AdColonyVideo();
        }else if ("admob".equals(adBase.name)) {
            return new AdMobVideo();
        }else if ("appnext".equals(adBase.name)) {
            return new AppnextVideo();
        }else if ("facebook".equals(adBase.name)) {
            return new FacebookVideo();
        }else if ("ironsrc".equals(adBase.name)) {
            return new IronSourceVideo();
        }else if ("mobvista".equals(adBase.name)) {
            return new MobvistaVideo();
        }else if ("tapjoy".equals(adBase.name)) {
            return new TapjoyVideo();
        } else if("unityads".equals(adBase.name)) {
            return new UnityVideo();
        } else if ("vungle".equals(adBase.name)) {
        }else if ("fbidding".equals(adBase.name)) {
            return new FbiddingVideo();
        } else if ("inmobi".equals(adBase.name)) {
            return new InMoBiAdVideo();
        } else if ("chartboost".equals(adBase.name)) {
            return new ChartBoostVideo();
        }else if ("applovin".equals(adBase.name)) {
            return new AppLovinVideo();
        }else if ("sen".equals(adBase.name)) {
            // "sen" is recognised only here and in createPlayIconAdapter.
            return new SenVideo();
        }

        return null;
    }

    /**
     * Only "tapjoy" has an offer-wall class; every other name returns null.
     */
    public static OfferWallAdapter createOfferWallAdapterr(AdBase adBase) {
        if ("tapjoy".equals(adBase.name)) {
            return new TapjoyOfferWall();
        }
        return null;
    }

    /**
     * Only "sen" has a play-icon class; every other name returns null.
     */
    public static PlayIconAdapter createPlayIconAdapter(AdBase adBase) {
        if ("sen".equals(adBase.name)) {
            return new SenPlayIcon();
        }
        return null;
    }


    /**
     * Gate used before any lookup. It returns false for a null adBase, an empty name or type, or a
     * name for which AdPlatform.isPlatformSdkIn returns false. TextUtils.isEmpty treats null and
     * "" alike, so both are rejected. Passing this check does not guarantee an adapter, because
     * the per-type builders can still return null for the name and type pair.
     */
    public static boolean hasThisPlatform(AdBase adBase) {
        if (adBase == null) {
            return false;
        }
        if (TextUtils.isEmpty(adBase.name) || TextUtils.isEmpty(adBase.type)) {
            return false;
        }

        if (!AdPlatform.isPlatformSdkIn(adBase.name)) {
            return false;
        }

        return true;
    }

}
