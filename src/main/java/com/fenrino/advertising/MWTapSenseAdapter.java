/*
 * Adapts TapSense interstitials, with no network startup. request creates one interstitial for the
 * netID on first use and asks it for an ad, and display shows it once the SDK reports it ready.
 * Load success, load failure and dismissal callbacks are passed to the base class.
 */
package com.fenrino.advertising;

import com.tapsense.android.publisher.TSErrorCode;
import com.tapsense.android.publisher.TapSenseAds;
import com.tapsense.android.publisher.TapSenseInterstitial;
import com.tapsense.android.publisher.TapSenseInterstitialListener;

import org.json.JSONObject;

public class MWTapSenseAdapter extends MWAdNetAdapter implements TapSenseInterstitialListener
{
   private TapSenseInterstitial ad;
   
   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "TapSense";

      if(netID==null)
      {
         unusable = true;
         controller.logConfigError("netid is missing");
      }
   }

   @Override
   public String getSDKVersion()
   {
      return TapSenseAds.getSDKVersion();
   }
   
   @Override
   public boolean startNet()
   {
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      // False until the first request has created the interstitial.
      return ad != null && ad.isReady();
   }

   @Override
   public boolean request()
   {
      // Created once per adapter, with this adapter as listener; later requests reuse it.
      if(ad==null)
      {
         ad = new TapSenseInterstitial(activity, netID, false);
         ad.setListener(this);
      }
      ad.requestAd();
      return true;
   }

   @Override
   public boolean display()
   {
      boolean result = false;

      if(isAdReady())
      {
         controller.setNoStartStop();
         // Shown only after isAdReady is true, and the controller is told before the ad appears.
         ad.showAd();
         result = true;
      }
      
      return result;
   }
   
   @Override
   public void onInterstitialLoaded(TapSenseInterstitial interstitial)
   {
      requestSuccess();
   }

   @Override
   public void onInterstitialFailedToLoad(TapSenseInterstitial interstitial, TSErrorCode errorCode)
   {
      // Any load error code is dropped; the base class just receives requestError.
      requestError();
   }

   @Override
   public void onInterstitialShown(TapSenseInterstitial interstitial)
   {
   }

   @Override
   public void onInterstitialDismissed(TapSenseInterstitial interstitial)
   {
      adDismissed();
   }
}
