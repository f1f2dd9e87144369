/*
 * Adapts the Vungle video SDK to the MWAdNetAdapter contract. adapterInit checks the
 * configuration, and startNet initialises the shared VunglePub instance and attaches a listener.
 * request and display both depend on the SDK reporting that an ad is playable. The inner listener
 * turns the end of a video into a dismiss callback, plus a reward callback for fully viewed
 * rewarded plays, and disables the adapter when no ad is available. isAdReady stays false until
 * startNet has run, because ad is null before that.
 */
package com.fenrino.advertising;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONObject;

public class MWVungleAdapter extends MWAdNetAdapter {

	private VunglePub ad;
	/**
	 * Set from the noskip parameter; when true, non-rewarded ads also start with the back button
	 * disabled.
	 */
	boolean noSkip;
	
	private class VungleListener implements EventListener {

		@Override
		public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
			adDismissed();
			// The reward fires after the dismiss, and only when the display was rewarded and the
			// SDK reports a successful view.
			if (rewarded && wasSuccessfulView) {
				adRewarded();
			}
		}

		@Override
		public void onAdStart() {			
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {			
		}

		@Override
		public void onAdUnavailable(String reason) {
			log("onAdUnavailable: " + reason);
			disableAdapter();
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {			
		}
	}
		
	@Override
	public void adapterInit(JSONObject params) {
		
		netName = "Vungle";
		
		// Marks the adapter unusable if another Vungle source is already configured on the
		// controller.
		if (controller.isSourceConfiguredForNetwork(netName)) {
			unusable = true;
			controller.logConfigError("Only one Vungle source is allowed");
		}
		else if (netID == null) {
			unusable = true;
			controller.logConfigError("netid is missing");
		}		
		else {
			if (getPositiveIntParam(params, "noskip", 0) == 1)
				noSkip = true;
			else
				noSkip = false;
		}
	}
	
	@Override
	public String getSDKVersion() {
		return com.vungle.sdk.VunglePub.getVersionString();
	}
	
	@Override
	public boolean startNet() {
		
		boolean rslt = false;
		
		ad = VunglePub.getInstance();
		if (!ad.init(activity, netID)) 
			log("Vungle failed to initilize");
		else {
			ad.setEventListeners(new VungleListener());
			rslt = true;
		}
			
		return(rslt);
	}
	
	@Override
	public boolean doesNotifyOfReward() {
		return true;
	}
	
	@Override
	public boolean isAdReady() {
		
		boolean rslt = false;
		if (ad != null)
			rslt = ad.isAdPlayable();
		return(rslt);		
	}
	
	@Override
	public boolean request() {
		
		boolean rslt = false;
		if (isAdReady()) {
			requestSuccess();
			rslt = true;
		}
		return(rslt);
	}
	
	@Override
	public boolean display() {
		
		boolean rslt = false;
		if (isAdReady()) {
			
			AdConfig overrideConfig = new AdConfig();
			if (rewarded) {
				overrideConfig.setIncentivized(true);
				overrideConfig.setBackButtonImmediatelyEnabled(false);
			}
			else {
				overrideConfig.setIncentivized(false);
				if (noSkip)
					overrideConfig.setBackButtonImmediatelyEnabled(false);
				else
					overrideConfig.setBackButtonImmediatelyEnabled(true);				
			}
			
			controller.setNoStartStop();
			ad.playAd(overrideConfig);
			rslt = true;
		}
		return rslt;
	}
	
	@Override
	public void onPause() {
		if (ad != null)
			ad.onPause();
	}
	
	@Override
	public void onResume() {
		if (ad != null)
			ad.onResume();
	}
	
	
}
