/*
 * Adapter for Chartboost interstitials and rewarded videos, where each source's netID serves as
 * the Chartboost location. adapterInit registers a fully configured source in the static map, and
 * startNet gives it its own delegate. request caches an ad for the location once the SDK has
 * reported didInitialize, and display shows it. The delegate callbacks route each event to the
 * adapter that owns the location. A reward is granted only after both completion and dismissal
 * have arrived, in either order.
 */
package com.fenrino.advertising;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One Chartboost SDK serves every source in the process. The first source started in each activity
 * owns the SDK delegate, and callbacks are sent to the source whose netID matches the location.
 */
public class MWChartboostAdapter extends MWAdNetAdapter
	{
	/**
	 * Only the primary source's delegate is registered with the SDK; the others are reached by
	 * forwarding.
	 */
	private		ChartboostDelegate				cbDelegate;
	/**
	 * Only the primary source forwards activity lifecycle calls, so the SDK gets each event once.
	 */
	private		boolean							primary;
	/**
	 * One-shot permission set by display() and consumed by the shouldDisplay callbacks; a display
	 * the adapter did not start is answered with false.
	 */
	private		boolean							chartboostShouldShow;
	private		String							appID;
	private		String							appSignature;
	/**
	 * Separates a load failure during a show from a failed request, and gates back-press handling.
	 */
	private		boolean							adShowing;
	/**
	 * Completion came first, so the dismissal grants the reward.
	 */
	private		boolean							needReward;
	/**
	 * Dismissal came first, so the completion grants the reward.
	 */
	private		boolean							rewardDismissed;

	/**
	 * Static and set by didInitialize; request() refuses until it is true.
	 */
	private		static	boolean					initialized;
	/**
	 * The activity the SDK was last started with; a later activity (the app opened again)
	 * starts it again with its own primary source.
	 */
	private		static	Activity				started;
	/**
	 * Maps netID to its adapter for routing; a second source with the same netID replaces the
	 * first.
	 */
	private		static	HashMap<String,MWChartboostAdapter> chartboostAdapters;
	
	private class chartBoostDelegate extends ChartboostDelegate
		{
		@Override
		public boolean shouldRequestInterstitial(String location)
			{
			return(true);
			}
			
		@Override
		public boolean shouldDisplayInterstitial(String location)
			{
			boolean res = false;
			// Each callback hands the event to the adapter registered for another location;
			// unknown locations are handled by this source.
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					return(ad.cbDelegate.shouldDisplayInterstitial(location));
				}
			if (chartboostShouldShow)
				{
				chartboostShouldShow = false;
				res = true;
				}
			return(res);
			}
			
		@Override
		public boolean shouldDisplayRewardedVideo(String location)
			{
			boolean	res = false;
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					return(ad.cbDelegate.shouldDisplayRewardedVideo(location));
				}
			if (chartboostShouldShow)
				{
				chartboostShouldShow = false;
				res = true;
				}
			return(res);
			}			
			
		@Override
		public void didCacheInterstitial(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
						{
						ad.cbDelegate.didCacheInterstitial(location);
						return;
						}
				}
			requestSuccess();
			}
			
		@Override
		public void didCacheRewardedVideo(String location)
			{
			// Unlike the other callbacks, this one also handles a null location or a null map by
			// treating the event as its own.
			if (location == null || location.equals(netID) || chartboostAdapters == null)
				requestSuccess();
			else
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					ad.cbDelegate.didCacheRewardedVideo(location);
				else
					requestSuccess();
				}
			}
			
		@Override
		public void didInitialize()
			{
			log("didInitialize");
			initialized = true;
			}
			
		@Override
		public	void	didDisplayInterstitial(String location)
			{
			
			}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didFailToLoadInterstitial(location, error);
					return;
					}
				}
			// A failure while showing ends the display and disables this adapter; otherwise it is
			// a failed request.
			if (adShowing)
				{
				log("error while displaying ad: " + error.toString());
				adShowing = false;
				adDismissed();
				disableAdapter();
				}
			else
				requestError();
			}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didFailToLoadRewardedVideo(location, error);
					return;
					}
				}
			if (adShowing)
				{
				log("error while displaying rewarded ad: " + error.toString());
				adShowing = false;
				adDismissed();
				disableAdapter();
				}
			else
				requestError();
			}

		@Override
		public void didDismissInterstitial(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didDismissInterstitial(location);
					return;
					}
				}
			adShowing = false;
			adDismissed();
			}

		@Override
		public void didDismissRewardedVideo(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didDismissRewardedVideo(location);
					return;	
					}
				}
			adShowing = false;
			adDismissed();
			// The else binds to the inner if, so both branches apply only to rewarded sources.
			if (rewarded)
			if (needReward)
				adRewarded();
			else
				rewardDismissed = true;
			}

		@Override
		public void didCloseInterstitial(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didCloseInterstitial(location);
					return;	
					}
				}
			// Only clears the showing state; dismissal is reported by didDismiss.
			adShowing = false;
			}

		@Override
		public void didCloseRewardedVideo(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didCloseRewardedVideo(location);
					return;	
					}
				}
			adShowing = false;
			}

		@Override
		public void didClickInterstitial(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didClickInterstitial(location);
					return;
					}
				}
			reportClick();
			}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error)
			{
			}

		@Override
		public void didClickRewardedVideo(String location)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didClickRewardedVideo(location);
					return;
					}
				}
			reportClick();
			}
			
		@Override
		public	void	didCompleteRewardedVideo(String location, int reward)
			{
			if (!location.equals(netID))
				{
				MWChartboostAdapter ad = chartboostAdapters.get(location);
				if (ad != null)
					{
					ad.cbDelegate.didCompleteRewardedVideo(location, reward);
					return;
					}
				}
			// Example: if the dismissal set rewardDismissed first, the reward is granted here;
			// otherwise needReward waits for the dismissal.
			if (rewarded)
				{
				if (rewardDismissed)
					adRewarded();
				else
					needReward = true;	
				}
			}

		@Override
		public	void	willDisplayVideo(String location)
			{
			}

		}

	@Override
	public void adapterInit(JSONObject param)
		{
		netName = "Chartboost";
		if (netID == null)
			{
			unusable = true;
			controller.logConfigError("netid is missing");
			}
		else
			{
			// JSONObject.getString throws for a missing key, which leaves the field null and marks
			// the source unusable.
			try
				{ appID = param.getString("appid"); }
			catch (Throwable t)
				{ }
			if (appID == null)
				{
				unusable = true;
				controller.logConfigError("appid is missing");
				}
			else
				{
				try
					{ appSignature = param.getString("appsignature"); }
				catch (Throwable t)
					{ }
				if (appSignature == null)
					{
					unusable = true;
					controller.logConfigError("appsignature is missing");
					}
				else
					{
					if (chartboostAdapters == null)
						chartboostAdapters = new HashMap<String,MWChartboostAdapter>();
					// A source is registered for routing only when all three keys are present.
					chartboostAdapters.put(netID, this);
					}
				}
			}
		}
	
	@Override
	public String getSDKVersion()
		{
		return(Chartboost.getSDKVersion());
		}
	
	@Override
	public boolean startNet()
		{
		cbDelegate = new chartBoostDelegate();
		// The first source started for a new activity becomes primary, starts the SDK and installs
		// its delegate.
		if (started != activity)
			{
			started = activity;
			primary = true;
			Chartboost.startWithAppId(activity, appID, appSignature);
			Chartboost.setDelegate(cbDelegate);
			// Auto-caching is off, so ads are cached only by request().
			Chartboost.setAutoCacheAds(false);
			// The SDK gets onCreate and onStart for this activity straight away; later lifecycle
			// events come through the overrides below.
			Chartboost.onCreate(activity);
			Chartboost.onStart(activity);
			}
		return(true);
		}
	
	@Override
	public boolean doesNotifyOfReward()
		{
		return(true);
		}
	
	@Override
	public boolean request()
		{
		// Returns false until the shared didInitialize has arrived.
		if (!initialized)
			{
			log("Not initialized");
			return(false);
			}
		if (rewarded)
			Chartboost.cacheRewardedVideo(netID);
		else
			Chartboost.cacheInterstitial(netID);
		return(true);
		}

	@Override
	public boolean isAdReady()
		{
		return(rewarded ? Chartboost.hasRewardedVideo(netID) : Chartboost.hasInterstitial(netID));
		}

	@Override
	public boolean display()
		{
		boolean	iaShowing = false;
		// The reward handshake is reset before each show.
		needReward = false;
		rewardDismissed = false;
		if (isAdReady())
			{
			// Both flags are set before the show call so the shouldDisplay callback finds them;
			// true is returned without waiting for an SDK result.
			adShowing = true;
			chartboostShouldShow = true;
			controller.setNoStartStop();
			if (rewarded)
				Chartboost.showRewardedVideo(netID);
			else
				Chartboost.showInterstitial(netID);
			iaShowing = true;
			}
		return(iaShowing);
		}
	
	@Override
	public void onPause()
		{
		if (enabled && primary)
			Chartboost.onPause(activity);
		}
	
	@Override
	public void onResume()
		{
		if (enabled && primary)
			Chartboost.onResume(activity);
		}
	
	@Override
	public void onStart()
		{
		if (enabled && primary)
			Chartboost.onStart(activity);
		}
	
	@Override
	public void onStop()
		{
		if (enabled && primary)
			Chartboost.onStop(activity);
		}
	
	@Override
	public boolean onBackPressed()
		{
		// Only the primary source passes back presses to the SDK, and only while its ad is
		// showing.
		return(enabled && adShowing && primary ? Chartboost.onBackPressed() : false);
		}

	}
