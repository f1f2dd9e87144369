/*
 * Adapts the MediaBrix SDK to the MWAdNetAdapter lifecycle. adapterInit registers each usable
 * source in a static zone map. startNet initializes the SDK once per activity, request loads a
 * zone, and display shows it once loaded. startNet passes its own adapter as the SDK listener, so
 * each callback checks the zone and hands it to the adapter registered for that zone, which sets
 * its own ready flag and notifies the base class. The uncaught-exception handlers are saved before
 * SDK initialization and put back afterwards and again when an ad closes.
 */
package com.fenrino.advertising;

import android.app.Activity;

import com.mediabrix.android.api.IAdEventsListener;
import com.mediabrix.android.api.MediabrixAPI;
import com.mediabrix.android.service.MediaBrixService;

import java.util.HashMap;

import org.json.JSONObject;

public class MWMediaBrixAdapter extends MWAdNetAdapter implements IAdEventsListener
{
   /**
    * The activity the SDK was last started with, so only the first adapter started in each
    * activity initializes the SDK and becomes primary.
    */
   protected static Activity started;
   /**
    * Maps zone IDs to adapters so the single listener adapter can route callbacks; a later adapter
    * with the same zone replaces the earlier entry.
    */
   private static HashMap<String,MWMediaBrixAdapter> mbAdapters;
   /**
    * Set only by onAdReady for this adapter's zone, and cleared when a request starts or an ad is
    * shown.
    */
   private boolean adReady;
   /**
    * True for the adapter that initialized the SDK; only such an adapter forwards activity pause
    * and resume to the SDK.
    */
   private boolean primary;
   /**
    * Handlers captured by saveExceptionHandler and compared against in restoreExceptionHandler.
    */
   private Thread.UncaughtExceptionHandler defaultExceptionHandler;
   private Thread.UncaughtExceptionHandler threadExceptionHandler;
   
   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "MediaBrix";
      
      if(netID==null)
      {
         unusable = true;
         controller.logConfigError("netid is missing");
      }
      else
      {
         // The map is shared by all instances and is created by the first adapter that has a
         // netID.
         if(mbAdapters==null)
            mbAdapters = new HashMap<String, MWMediaBrixAdapter>();
         // The SDK works by zone, so a source needs one.
         unusable = zoneID == null;
         if(!unusable)
            mbAdapters.put(zoneID, this);
      }
   }

   private void saveExceptionHandler()
   {
      defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
      threadExceptionHandler = Thread.currentThread().getUncaughtExceptionHandler();
   }

   /**
    * Sleeps 20 ms on the calling thread, then compares the current default and thread handlers
    * with the saved ones; if either differs, both saved handlers are reinstated.
    */
   private void restoreExceptionHandler()
   {
     try {Thread.sleep(20);} catch(Throwable t) {}
     if(defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler() ||
        threadExceptionHandler != Thread.currentThread().getUncaughtExceptionHandler())
     {
        log("restoring default exception handler");
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        Thread.currentThread().setUncaughtExceptionHandler(threadExceptionHandler);
     }
   }
   
   @SuppressWarnings("unchecked")
   @Override
   public String getSDKVersion()
   {
      // Reads the "sdk" entry of the SDK's keyword map; a missing entry, a failed cast or any
      // other throwable gives "Unknown".
      try
      {
         String sdk = ((HashMap<String,String>)MediaBrixService.getKeywords()).get("sdk");
         if(sdk!=null)
            return sdk;
      }
      catch(Throwable t) {}
      return "Unknown";
   }

   @Override
   public boolean startNet()
   {
      // Compares by reference with the last activity, so a new activity instance triggers
      // initialization again and makes this adapter primary, while other adapters started in the
      // same activity skip it and stay non-primary.
      if(started != activity)
      {
         started = activity;
         primary = true;
         saveExceptionHandler();
         // This adapter becomes the SDK listener, so callbacks for every zone arrive here and are
         // routed through mbAdapters.
         MediabrixAPI.getInstance().initialize(activity,"https://test-mobile.mediabrix.com/v2/manifest/",netID,this);
         MediabrixAPI.getInstance().onResume(activity);
         restoreExceptionHandler();
      }
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      return adReady;
   }

   @Override
   public boolean request()
   {
      // Cleared before loading so isAdReady stays false until onAdReady arrives for this zone.
      adReady = false;
      MediabrixAPI.getInstance().load(activity, zoneID, null);
      return true;
   }

   @Override
   public boolean display()
   {
      boolean result = false;
      if(isAdReady())
      {
         // Cleared before showing so the same loaded ad is not displayed twice.
         adReady = false;
         MediabrixAPI.getInstance().show(activity, zoneID);
         result = true;
      }
      return result;
   }

   /**
    * Called when activity onPause is called.
    */
   @Override
   public void onPause()
   {
      if(enabled)
      {
         if(primary)
            MediabrixAPI.getInstance().onPause(activity);
      }
   }
   
   /**
    * Called when activity onResume is called.
    */
   @Override
   public void onResume()
   {
      if(enabled)
      {
         if(primary)
            MediabrixAPI.getInstance().onResume(activity);
      }
   }

   @Override
   public void onStarted(String zone)
   {
   }

   @Override
   public void onAdReady(String zone)
   {
      // Example: the listener holds zone A and receives onAdReady("B"). It looks up B's adapter,
      // whose zoneID matches, so that adapter sets its own adReady. A zone with no registered
      // adapter is ignored.
      if(!zone.equals(zoneID))
      {
         MWMediaBrixAdapter a = mbAdapters.get(zone);
         if(a!=null)
            a.onAdReady(zone);
      }
      else
      {
         adReady = true;
         requestSuccess();
      }
   }

   @Override
   public void onAdUnavailable(String zone)
   {
      if(!zone.equals(zoneID))
      {
         MWMediaBrixAdapter a = mbAdapters.get(zone);
         if(a!=null)
            a.onAdUnavailable(zone);
      }
      else
         requestError();
   }

   @Override
   public void onAdShown(String zone)
   {
   }

   @Override
   public void onAdClicked(String zone)
   {
      if(!zone.equals(zoneID))
      {
         MWMediaBrixAdapter a = mbAdapters.get(zone);
         if(a!=null)
            a.onAdClicked(zone);
      }
      else
         reportClick();
   }

   @Override
   public void onAdRewardConfirmation(String zone)
   {
   }

   @Override
   public void onAdClosed(String zone)
   {
      if(!zone.equals(zoneID))
      {
         MWMediaBrixAdapter a = mbAdapters.get(zone);
         if(a!=null)
            a.onAdClosed(zone);
      }
      else
      {
         // The exception handlers are checked again after the SDK has shown an ad, before the base
         // class hears of the dismissal.
         restoreExceptionHandler();
         adDismissed();
      }
   }
}
