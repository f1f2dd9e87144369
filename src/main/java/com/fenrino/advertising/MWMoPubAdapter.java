/*
 * Adapts MoPub, serving either a plain interstitial or a rewarded video depending on the inherited
 * rewarded flag. For interstitials, one MoPubInterstitial per adapter is created on the first
 * request and reused. Rewarded videos go through MoPub's static API, keyed by netID, with this
 * adapter registered as listener in startNet. Load, click and dismiss callbacks from either path
 * call the base class. A reward is reported only once the video has both completed and closed, in
 * whichever order those callbacks arrive.
 */
package com.fenrino.advertising;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;

public class MWMoPubAdapter extends MWAdNetAdapter implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener
{
   private MoPubInterstitial ad;
   /**
    * Set when completion arrives before close; onRewardedVideoClosed then reports the reward.
    */
   private boolean needReward;
   /**
    * Set when the video closes; a completion that arrives afterwards reports the reward at once.
    */
   private boolean rewardDismissed;
   
   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "MoPub";

      if(netID == null)
      {
         unusable = true;
         controller.logConfigError("Source="+sourceName+", netid is missing");
      }
      else
      {
         // A netID whose length is not 32 is only logged; the source stays usable.
         if(netID.length()!=32)
            controller.logConfigError("netid maybe the wrong length: "+netID);
         if(!getSDKVersion().equals("4.7.1"))
            controller.logConfigError("Source="+sourceName+", sdk version mismatch "+getSDKVersion());
      }
   }

   @Override
   public String getSDKVersion()
   {
      String version = "Unknown";

      try
      {
         Class<?> mopub = Class.forName("com.mopub.common.MoPub");
         Field field = mopub.getField("SDK_VERSION");
         version = (String)field.get(mopub);
      }
      catch (Throwable t){}

      return version;
   }
   
   /**
    * Returns true because this adapter calls adRewarded itself once a rewarded video completes.
    */
   @Override
   public boolean doesNotifyOfReward()
   {
      return true;
   }
   
   @Override
   public boolean startNet()
   {
      // Rewarded video setup happens only for rewarded sources; interstitials need nothing at
      // start.
      if(rewarded)
      {
         MoPub.initializeRewardedVideo(activity);
         MoPub.setRewardedVideoListener(this);
      }
      return true;
   }
   
   @Override
   public boolean request()
   {
      // Both reward flags are reset on each request, so state left by the previous video cannot
      // trigger a reward.
      rewardDismissed = false;
      needReward = false;
      if(rewarded)
         MoPub.loadRewardedVideo(netID);
      else
      {
         if(ad==null)
         {
            ad = new MoPubInterstitial(activity, netID);
            ad.setInterstitialAdListener(this);
         }

         // Keywords are applied again before every load.
         if(keywords!=null)
             ad.setKeywords(keywords);

         ad.load();
      }
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      // Rewarded sources ask MoPub about the netID; interstitial sources are not ready before the
      // first request creates the ad.
      return rewarded ? MoPub.hasRewardedVideo(netID) :
                        ad==null ? false : ad.isReady();
   }

   @Override
   public boolean display()
   {
      boolean result = false;
      
      if(isAdReady())
      {
         controller.setNoStartStop();

         if(rewarded)
         {
            MoPub.showRewardedVideo(netID);
            result = true;
         }
         else
         {
            // The result follows whether the interstitial's show call succeeded.
            if(ad.show())
               result = true;
         }
      }
      
      return result;
   }

   @Override
   public void onInterstitialLoaded(MoPubInterstitial interstitial)
   {
      log("onInterstitialLoaded");
      requestSuccess();
   }

   @Override
   public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
   {
      log("onInterstitialFailed");
      requestError();
   }

   @Override
   public void onInterstitialShown(MoPubInterstitial interstitial)
   {
   }

   @Override
   public void onInterstitialClicked(MoPubInterstitial interstitial)
   {
      reportClick();
   }

   @Override
   public void onInterstitialDismissed(MoPubInterstitial interstitial)
   {
      adDismissed();
   }

   //-------------------------------------------------------------
   // Rewarded video listener
   
   @Override
   public void readCreativeId(String creativeId)
   {
      log("creativeId="+creativeId);
   }

   @Override
   public void onRewardedVideoLoadSuccess(String adUnitId)
   {
      requestSuccess();
   }

   @Override
   public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
   {
      requestError();
   }

   @Override
   public void onRewardedVideoStarted(String adUnitId)
   {
   }

   @Override
   public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
   {
   }

   @Override
   public void onRewardedVideoClosed(String adUnitId)
   {
      // Example: if completion came first, needReward is already true, so this closes and then
      // rewards. If close comes first, rewardDismissed lets the later completion reward directly.
      rewardDismissed = true;
      adDismissed();
      if(needReward)
         adRewarded();
   }

   @Override
   public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward)
   {
      // Completion is ignored for non-rewarded sources.
      if(rewarded)
      {
         if(rewardDismissed)
            adRewarded();
         else
            needReward = true;
      }
   }
}
