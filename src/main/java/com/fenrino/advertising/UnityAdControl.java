/*
 * Bridges a Unity caller to AdControl2 by acting as its host activity and forwarding display,
 * query and parameter calls, returning defaults while AdControl2 does not exist. AdControl2 is
 * built on the UI thread, so adControl stays null until that runnable runs, and each forwarding
 * method checks for null. Readiness, dismiss, reward and display-timeout events go to the
 * UnityAdControlListener on the UI thread. After a successful display call, a two-stage timer
 * reports a timeout if no ad is showing by the end of the configured period.
 */
package com.fenrino.advertising;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class UnityAdControl implements MWActivity, ParamListener {

	
	private Activity activity;
	private UnityAdControlListener unityListener;
	private UnityAdControl instance;
	private boolean sounds;
	private AdControl2 adControl;
	/**
	 * Remembered so that logging requested before AdControl2 exists is applied when the
	 * constructor's runnable creates it.
	 */
	private boolean logging;
	
	
	public UnityAdControl(Activity act, UnityAdControlListener unityListener, final String paramsName) {
		activity = act;
		this.unityListener = unityListener;
		instance = this;
		sounds = true;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				adControl = new AdControl2(instance, paramsName, null); 
				adControl.setUnity(true);
				if (logging)
					adControl.setLogging(true);
				
				AdParams2 adparams = adControl.getAdParams();				
				adparams.addListener(instance);
				// Reports readiness at once when params are already loaded, in addition to any
				// later paramsChanged notifications.
				if (adparams.ready) {	
					notifyUnityReady();
				}
				
				adControl.setAudioManager((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE));
			}
		});
		
	}
	
	void notifyUnityReady() {
		if (unityListener != null)
			unityListener.adParamsReady();
	}	
	
	// Called when the ad params change; notifies the listener on the UI thread
	public void paramsChanged() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				notifyUnityReady();
			}
		});
	}
	
	/**
	 * Has no effect if called before the UI-thread runnable has created adControl.
	 */
	public void setListenerTimeout(int timeout) {
		if (adControl != null) {
			AdParams2 ap = adControl.getAdParams(); 
			if (ap != null)
				ap.setListenerTimeout(timeout);
		}		
	}
	
	
	public void setLogging(boolean log) {
		if (adControl != null)
			adControl.setLogging(log);	
		logging = log;
	}
	
	/**
	 * Each removal is wrapped separately so a failure in one does not skip the other; any
	 * throwable is ignored.
	 */
	private void clearDisplayTimeout() {
		
		try {
			adControl.getController().handler.removeCallbacks(displayTimeoutTask1);
		} catch (Throwable ex) {
		}		
		try {
			adControl.getController().handler.removeCallbacks(displayTimeoutTask2);
		} catch (Throwable ex) {
		}		
	}
	
	// If no ad is playing a while after display was called, assume that dismiss won't come back
	
	private Runnable displayTimeoutTask1 = new Runnable() {

		// First stage, run at half the timeout: if no ad is displaying yet, it schedules the
		// second stage for the other half; otherwise the timer ends here.
		@Override
		public void run() {
			clearDisplayTimeout();
			if (!adControl.isAdDisplaying()) {
				try {
					adControl.getController().handler.postDelayed(displayTimeoutTask2, adControl.getController().unityDisplayTimeout / 2);
				} catch (Throwable ex) {
				}
			}
		}
	};
	
	private Runnable displayTimeoutTask2 = new Runnable() {

		// Second stage: reports a timeout only if an ad is still not displaying, and posts the
		// callback to the UI thread.
		@Override
		public void run() {
			clearDisplayTimeout();
			
			if (unityListener != null) {
				if (!adControl.isAdDisplaying()) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							unityListener.adDisplayTimeout();
						}
					});
				}
			}
		}
	};
	
	/**
	 * Arms the timer only when a listener exists and the timeout is at least 1000 ms; for example,
	 * 4000 gives a check at 2000 ms and a final check at 4000 ms.
	 */
	private void setupDisplayTimeout() {
		if (unityListener == null) return;
		
		int timeout = adControl.getController().unityDisplayTimeout; 
		if (timeout  < 1000)  // below 1000 means no display timeout
			return;
		try {
			adControl.getController().handler.postDelayed(displayTimeoutTask1, timeout / 2);
		} catch (Throwable ex) {
		}
	}
	
	/**
	 * Arms the display timeout only when AdControl2 accepted the display request.
	 */
	public boolean displayAd() {
		boolean rslt;
		if (adControl == null)
			rslt = false;
		else {
			rslt = adControl.displayAd();
			if (rslt)
				setupDisplayTimeout();
		}	
		return rslt;
	}
	
	public boolean displayRewardedAd() {
		boolean rslt;
		if (adControl == null)
			rslt = false;
		else {
			rslt = adControl.displayRewardedAd();
			if (rslt)
				setupDisplayTimeout();
		}
		return rslt;
	}
	
	public boolean isRewardedAdAvailable() {
		boolean rslt;
		if (adControl == null)
			rslt = false;
		else {
			rslt = adControl.isRewardedAdAvailable();
		}
		return rslt;
	}
	
	public boolean isAdDisplaying() {
		boolean rslt;
		if (adControl == null)
			rslt = false;
		else {
			rslt = adControl.isAdDisplaying();
		}
		return rslt;
	}
	
	public boolean isTimeForAd() {
		boolean rslt;
		if (adControl == null)
			rslt = false;
		else {
			rslt = adControl.isTimeForAd();
		}
		return rslt;
	}
	
	/**
	 * Returns an empty string rather than null when adControl is absent; getGender and getAgeRange
	 * also turn a null result into an empty string.
	 */
	public String getLastAdNets() {
		if (adControl == null)
			return("");
		return(adControl.getLastAdNets());
	}
	
	public String getVersion() {
		return("2.3.0");
	}	
	
	public String getGender() {
		if (adControl == null)
			return("");
		String rslt = adControl.getGender();
		if (rslt == null)
			rslt = "";
		return(rslt);
	}	
	
	public String getAgeRange() {
		if (adControl == null)
			return("");
		String rslt = adControl.getAgeRange();
		if (rslt == null)
			rslt = "";
		return(rslt);
	}
	
	/**
	 * Returns defval unchanged when adControl or its params are not yet available.
	 */
	public String getAdparamString(String name, String defval) {
		if (adControl != null) {
			AdParams2 ap = adControl.getAdParams(); 
			if (ap != null)
				defval = ap.getString(name, defval);
		}
		return defval;
	}
	
	public int getAdparamInt(String name, int defval) {
		if (adControl != null) {
			AdParams2 ap = adControl.getAdParams(); 
			if (ap != null)
				defval = ap.getInt(name, defval);
		}
		return defval;
	}
	
	public boolean getAdparamBool(String name, boolean defval) {
		if (adControl != null) {
			AdParams2 ap = adControl.getAdParams(); 
			if (ap != null)
				defval = ap.getBool(name, defval);
		}
		return defval;
	}
	

	
	public void setSound(boolean s) {
		sounds = s;
	}
	
	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Most MWActivity hooks from here to adWasDisplayed do nothing or return zero or null;
	 * isSoundOn instead reports the flag set by setSound.
	 */
	@Override
	public void setNoStartStop() {
	}

	@Override
	public boolean isSoundOn() {
		return sounds;
	}

	@Override
	public int getInternalAdLayoutId() {
		return 0;
	}

	@Override
	public int getInternalAdLayout() {
		return 0;
	}

	@Override
	public int getInternalAdButton() {
		return 0;
	}

	@Override
	public int getMaxInternalAds() {
		return 0;
	}

	@Override
	public ArrayList<String> getInternalAdInfo(int i) {
		return null;
	}

	@Override
	public void internalAdSkipAction(View view) {
	}

	@Override
	public void setCrashString(String code, String msg) {
	}
	
	@Override
	public void adWasDisplayed() {
	}	
	
	/**
	 * Used when a dismiss arrives off the main thread, so the Unity listener is called on the UI
	 * thread.
	 */
	private void dismissOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			public void run() {		
				unityListener.adDismissed();
				
			}
		});		
	}
	
	@Override
	public void adDismissed() {
		Log.e("UnityAdControl", "adDismissed");
		// Cancels any pending display timeout so a finished display is not also reported as timed
		// out.
		clearDisplayTimeout();
		if (unityListener != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
				unityListener.adDismissed();
			else
				dismissOnUIThread();
		}
	}
	
	private void rewardOnUIThread() {
		activity.runOnUiThread(new Runnable() {
			public void run() {		
				unityListener.adRewarded();
				
			}
		});		
	}
	
	@Override
	public void adRewarded() {
		Log.e("UnityAdControl", "adRewarded");
		clearDisplayTimeout();
		if (unityListener != null) {
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
				unityListener.adRewarded();
			else
				rewardOnUIThread();
		}
	}
	
	
	
	

}
