/*
 * Adapts RhythmOne full-screen ads. startNet creates one RhythmOneAd per adapter and subscribes to
 * its loaded, stopped and error events. request builds a parameter map once from the netID, ad
 * type and skip setting, then asks the SDK to load. display starts the loaded ad. onEvent turns
 * the SDK events into the base class's success, error, dismissal and click notifications, and
 * adReady tracks whether a loaded ad is waiting to be shown.
 */
package com.fenrino.advertising;

import android.os.Build;

import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.util.HashMap;

import org.json.JSONObject;

public class MWRhythmAdapter extends MWAdNetAdapter implements RhythmEventListener
{
   private RhythmOneAd ad = null;
   /**
    * Built on the first request and reused for every later one.
    */
   private HashMap<String, String> params = null;
   private boolean adReady;
   /**
    * True only when the "noskip" parameter equals 1.
    */
   private boolean noSkip;

   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "Rhythm";
      
      if(netID==null)
      {
         unusable = true;
         controller.logConfigError("Source="+sourceName+", netid is missing");
      }
      else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      {
         unusable = true;
         log("not compatible with this version of Android");
      }
      else
      {
         if(!getSDKVersion().equals("6.3"))
            controller.logConfigError("Source="+sourceName+", sdk version mismatch");

         // A missing parameter defaults to 0, so noSkip ends up false.
         if(getPositiveIntParam(params, "noskip", 0)==1)
            noSkip = true;
         else
            noSkip = false;
      }
   }
   
   @Override
   public String getSDKVersion()
   {
      return RhythmOneAd.getSDKVersion();
   }

   @Override
   public boolean startNet()
   {
      if(ad==null)
      {
         // Captured before the SDK object is created, so a replacement default handler installed
         // during construction can be put back.
         Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
         
         ad = new RhythmOneAd(activity);
         ad.addRhythmEventListener(RhythmEvent.AdLoaded, this);
         ad.addRhythmEventListener(RhythmEvent.AdStopped, this);
         ad.addRhythmEventListener(RhythmEvent.AdError, this);

         if (defaultExceptionHandler != Thread.getDefaultUncaughtExceptionHandler()) 
         {
            log("restoring default exception handler");
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
         }
      }
      return true;
   }
   
   @Override
   public boolean request()
   {
      
      // A loaded ad that has not been shown is reported as success without loading again.
      if(isAdReady())
         requestSuccess();
      else
      {
         if(params==null)
         {
            params = new HashMap<String, String>();
            params.put("appId", netID);
            params.put("placement", "screenchange");
            params.put("fullscreen", "true");

            // adType 0 requests video, 1 requests display, and any other value requests both.
            if(adType==0)
               params.put("mediaType", "video");
            else if(adType==1)
               params.put("mediaType", "display");
            else
               params.put("mediaType", "all");

            // The skip button is hidden for rewarded or noskip sources; for example, rewarded
            // false with noSkip true gives "false".
            if(rewarded || noSkip)
               params.put("skipButtonVisible", "false");
            else
               params.put("skipButtonVisible", "true");
         }

         ad.initAd(params);
      }
      
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      // False until startNet has created the ad.
      return ad==null ? false : adReady;
   }

   @Override
   public boolean display()
   {
      boolean result = false;
      
      if(isAdReady())
      {
         controller.setNoStartStop();
         // Cleared before starting so the same ad cannot be started twice.
         adReady = false;
         ad.startAd();
         result = true;
      }
      
      return result;
   }

   @Override
   public void onEvent(RhythmEvent evt, HashMap<String, String> info)
   {
      if(evt == RhythmEvent.AdStopped)
         adDismissed();
      else if(evt == RhythmEvent.AdLoaded)
      {
         adReady = true;
         requestSuccess();
      }
      else if(evt == RhythmEvent.AdError)
      {
         // The error code is only logged when present; requestError runs either way.
         if(info != null && !info.isEmpty() && info.containsKey("errorCode"))
         {
            String errorCode = info.get("errorCode");
            log("errorCode="+errorCode);
         }
         requestError();
      }
      else if(evt == RhythmEvent.AdClickThru)
         reportClick();
   }
}
