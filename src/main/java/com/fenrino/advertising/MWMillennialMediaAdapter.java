/*
 * Adapts Millennial Media interstitials. adapterInit marks the source unusable without a netID or
 * zoneID, or below Android Jelly Bean, and logs a version mismatch. startNet initializes the SDK
 * once per process, guarded by a static flag. request creates an interstitial for the zone on
 * first use and loads it, and display shows it when ready. The interstitial's listener callbacks
 * report load success or failure, clicks and dismissal to the base class.
 */
package com.fenrino.advertising;

import android.os.Build;

import com.millennialmedia.AppInfo;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class MWMillennialMediaAdapter extends MWAdNetAdapter implements InterstitialAd.InterstitialListener
{
   /**
    * Static, so one adapter initializes the SDK and later ones return true at once. It is set
    * before the SDK calls, so an exception thrown by them is not retried.
    */
   private static boolean initialized = false;
   private InterstitialAd ad;
   
   @Override
   public void adapterInit(JSONObject params)
   {
      netName = "Millennial Media";

      if(netID == null)
      {
         unusable = true;
         controller.logConfigError("netid is missing");
      }
      else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
      {
         // Old Android versions only make the source unusable; no config error is logged.
         unusable = true;
      }
      else if(zoneID==null)
      {
         unusable = true;
         controller.logConfigError("zoneid is missing");
      }
      else if(!getSDKVersion().equals("6.3.1-4006cb2"))
         controller.logConfigError("Source="+sourceName+", sdk version mismatch: "+getSDKVersion());
   }

   @Override
   public boolean startNet()
   {
      boolean result = false;

      // Below Jelly Bean the result stays false.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      {
         if(initialized)
            result = true;
         else
         {
            try
            {
               initialized = true;
               MMSDK.initialize(activity.getApplication());
               AppInfo ai = new AppInfo();
               ai.setSiteId(netID);
               MMSDK.setAppInfo(ai);
               result = true;
            }
            catch(Throwable t)
            {
               log("startNet exception: "+t.getMessage());
            }
         }
      }
      
      return result;
   }

   @Override
   public String getSDKVersion()
   {
      String version = "Unknown";

      try
      {
         // Reads the public static VERSION field by reflection; field.get ignores its argument for
         // a static field. Any failure leaves "Unknown".
         Class<?> mmsdk = Class.forName("com.millennialmedia.MMSDK");
         Field field = mmsdk.getField("VERSION");
         version = (String)field.get(mmsdk);
      }
      catch (Throwable t){}
      
      return version;
   }

   @Override
   public boolean request()
   {
      // The interstitial is created once per adapter and reused for later loads; if createInstance
      // throws, ad stays null and the next request tries again.
      if(ad == null)
      {
         try
         {
            ad = InterstitialAd.createInstance(zoneID);
            ad.setListener(this);
         }
         catch(MMException me)
         {
            log("Request Exception: "+me.getMessage());
            return false;
         }
      }

      ad.load(activity, null);
      return true;
   }

   @Override
   public boolean isAdReady()
   {
      // False when no interstitial exists or it has expired; otherwise the SDK's own ready state
      // decides.
      return ad == null || ad.hasExpired() ? false : ad.isReady();
   }

   @Override
   public boolean display()
   {
      boolean result = false;

      if(isAdReady())
      {
         controller.setNoStartStop();

         try
         {
            ad.show(activity);
            result = true;
         }
         catch(MMException me)
         {
            log("Display Exception: "+me.getMessage());
         }
      }

      return result;
   }

   @Override
   public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus)
   {
      // A failed show is reported as a dismissal, so the controller treats the display as
      // finished.
      adDismissed();
   }

   @Override
   public void onClosed(InterstitialAd interstitialAd)
   {
      adDismissed();
   }

   @Override
   public void onShown(InterstitialAd interstitialAd)
   {
   }

   @Override
   public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus errorStatus)
   {
      // Stored before requestError runs, so the SDK's description is available when the error is
      // handled.
      requestErrorMsg = errorStatus.getDescription();
      requestError();
   }

   @Override
   public void onLoaded(InterstitialAd interstitialAd)
   {
      requestSuccess();
   }

   @Override
   public void onClicked(InterstitialAd interstitialAd)
   {
      reportClick();
   }

   @Override
   public void onAdLeftApplication(InterstitialAd interstitialAd)
   {
   }

   @Override
   public void onExpired(InterstitialAd interstitialAd)
   {
   }
}
