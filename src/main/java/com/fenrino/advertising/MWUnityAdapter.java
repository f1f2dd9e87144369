/*
 * Adapts Unity Ads, whose SDK is initialized once per process with the first started adapter as
 * its listener. State shared by all adapters is static: whether the SDK has started, whether any
 * placement has been fetched, whether an ad is showing, and a map from placement ID to adapter
 * used to route finish callbacks. A request reports success at once if the placement is ready;
 * before anything has been fetched, it checks again after five seconds. A finished ad clears the
 * displaying flag, reports dismissal and, for a completed rewarded ad, the reward.
 */
package com.fenrino.advertising;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

import org.json.JSONObject;

public class MWUnityAdapter extends MWAdNetAdapter implements IUnityAdsListener
{
   private static boolean started = false;
   /**
    * Set by onUnityAdsReady for any placement and never cleared; isAdReady stays false until it is
    * set.
    */
   private static boolean fetched;
   /**
    * While true, isAdReady returns false for every adapter.
    */
   private static boolean displaying = false;
   /**
    * A second adapter with the same zoneID replaces the first in this map.
    */
   private static HashMap<String,MWUnityAdapter> zones = new HashMap<String,MWUnityAdapter>();
   
   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "Unity";
      
      if(netID==null)
      {
         unusable = true;
         controller.logConfigError("Source="+sourceName+", netid is missing");
      }
      else if(!UnityAds.isSupported())
      {
         unusable = true;
         log("Unity ads is not supported on this device");
      }
      else
      {
         if(!getSDKVersion().equals("2.0.7"))
            controller.logConfigError("Source="+sourceName+", sdk version mismatch:"+getSDKVersion());
         if(zoneID != null && zoneID.length()>0)
         {
            zones.put(zoneID, this);
            log("zoneID="+zoneID);
         }
         else
         {
            controller.logConfigError("Source="+sourceName+", missing zoneid.");
            unusable = true;
         }
      }
   }

   @Override
   public boolean doesNotifyOfReward()
   {
      return true;
   }
   
   @Override
   public String getSDKVersion()
   {
      return UnityAds.getVersion();
   }
   
   @Override
   public boolean startNet()
   {
      // Only the first adapter to start becomes the SDK listener; the others depend on routing
      // through zones.
      if(!started)
      {
         started = true;
         UnityAds.setListener(this);
         UnityAds.initialize(activity, netID, this);
      }
      return true;
   }

   private Runnable requestTask = new Runnable()
   {
      @Override
      public void run()
      {
         log("requestTask");
         
         try
         {
            // Removes any other pending copy of this task, so two queued requests lead to one
            // check.
            controller.getHandler().removeCallbacks(requestTask);
         }
         catch(Throwable t)
         {
            t.printStackTrace();
         }

         if(isAdReady())
            requestSuccess();
         else
            requestError();
      }
      
   };

   @Override
   public boolean request()
   {
      if(isAdReady())
         requestSuccess();
      else
      {
         try
         {
            if(!fetched)
            {
               // Before any placement is ready, the answer is deferred five seconds, after which
               // the task reports success or error.
               controller.getHandler().postDelayed(requestTask, 5000);
               return true;
            }
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         }
         
         // Reached when a placement has been fetched but this one is not ready, or when posting
         // the task threw.
         return false;
      }
      
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      return !fetched || displaying ? false : UnityAds.isReady(zoneID);
   }

   @Override
   public boolean display()
   {
      if(!isAdReady())
         return false;
      else
      {
         // Set before showing, so no adapter reports ready until the finish callback clears it.
         displaying = true;
         controller.setNoStartStop();
         UnityAds.show(activity, zoneID);
         return true;
      }
   }

   @Override
   public void onUnityAdsReady(String zoneId)
   {
      fetched = true;
   }

   @Override
   public void onUnityAdsStart(String zoneId)
   {
   }

   @Override
   public void onUnityAdsFinish(String placement, UnityAds.FinishState result)
   {
      // A finish goes to the adapter now holding the placement (a later activity's, when this
      // first adapter is still the listener). Unknown placements are handled here.
      if(zones.size()>0 && zones.get(placement)!=this)
      {
         MWUnityAdapter adapter = zones.get(placement);
         if(adapter!=null)
         {
            adapter.onUnityAdsFinish(placement, result);
            return;
         }
      }

      // Clears the shared flag and reports dismissal. A reward follows only for a rewarded source
      // whose ad finished as COMPLETED.
      displaying = false;
      adDismissed();
      if(rewarded && result == UnityAds.FinishState.COMPLETED)
         adRewarded();
   }

   @Override
   public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
   {
      try
      {
         // Errors are only logged; no request or display state changes.
         log("onUnityAdsError: error="+error.toString()+" message="+message);
      }
      catch(Throwable t)
      {
      }
   }
}
