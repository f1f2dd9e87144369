/*
 * Runs a header-bidding round before each MoPub interstitial request. request() starts an Amazon
 * bid and an OpenX bid, whichever are configured; a source that is not configured counts as
 * answered at once. Each answer, whether a bid, no bid or a failure, sets its responded flag and
 * calls requestIfReady. Once both flags are set, the bid keywords and configured keywords are
 * joined and sent to MoPub, and an OpenX creative travels in the local extras. MoPub callbacks
 * then report load, failure, click and dismissal to the base adapter. Only one source in the
 * process may use Amazon, enforced through the static MWAdNetAdapter.amazonConfigured.
 */
package com.fenrino.advertising;

import android.os.Build;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.OXMInterstitialCustomEvent;
import com.openx.view.plugplay.bidder.BidReceivedHandler;
import com.openx.view.plugplay.bidder.Bidder;
import com.openx.view.plugplay.bidder.BidderManager;
import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.networking.parameters.AdCallParams;
import com.openx.view.plugplay.sdk.OXMManagersResolver;
import com.openx.view.plugplay.sdk.OXSettings;
import com.openx.view.plugplay.sdk.deviceData.listeners.SDKInitListener;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class MWBidderAdapter	extends		MWAdNetAdapter
							implements	MoPubInterstitial.InterstitialAdListener, BidReceivedHandler, SDKInitListener
	{
	/**
	 * True only when both amazonapp and amazonslot were read; the static flag of the same name is
	 * always reached with the MWAdNetAdapter prefix.
	 */
	private		boolean					amazonConfigured;
	private		String					amazonApp;
	private		String					amazonSlot;
	/**
	 * A missing openxdomain key leaves this default in place, so OpenX counts as configured on API
	 * 16 and up unless a null value is read.
	 */
	private		String					openxDomain = "mobile-d.openx.net";
	private		boolean					openxConfigured;
	/**
	 * Read from nobidaction; any nonzero value lets MoPub be asked even when neither bidder
	 * returned keywords.
	 */
	private		int						noBidAction;

	private		MoPubInterstitial		ad;

	/**
	 * Reset to null at the start of each Amazon bid and set only on a successful Amazon response.
	 */
	private		String					amazonKeywords;
	/**
	 * Both responded flags must be true before MoPub is asked; request() clears them.
	 */
	private		boolean					amazonResponded;
	
	/**
	 * Holds "m_ox:" plus the bid value, or null when OpenX did not bid; it also decides whether
	 * the OpenX extras are sent.
	 */
	private		String					openxKeywords;
	private		BidderManager			bidderManager;
	/**
	 * Winning OpenX bid details: the click URL is reported on click, and the rest goes to the
	 * custom event through local extras.
	 */
	private		String					openxrcURL;
	private		String					openxriURL;
	private		String					openxhtml;
	private		boolean					openxMRAID;
	private		boolean					openxResponded;
	
	@Override
	public void adapterInit(JSONObject param)
		{
		netName = "Bidder";
		if (netID == null)
			{
			unusable = true;
			controller.logConfigError("Source=" + sourceName + ", netid is missing");
			}
		else
			{
			// The length is only logged; the source stays usable.
			if (netID.length() != 32)
				controller.logConfigError("netid maybe the wrong length: " + netID);
			if (!getSDKVersion().equals("4.7.1"))
				controller.logConfigError("Source=" + sourceName + ", sdk version mismatch " + getSDKVersion());
			noBidAction = 0;	// 0 = no MoPub request without bid keywords
			// JSONObject.getInt throws for a missing or non-numeric key, which keeps the default
			// of 0.
			try
				{ noBidAction = param.getInt("nobidaction");	}
			catch (Throwable t)
				{ }
			amazonConfigured = false;
			try
				{
				// If amazonapp is missing, the throw skips reading amazonslot, so Amazon stays
				// unconfigured.
				amazonApp = param.getString("amazonapp");
				amazonSlot = param.getString("amazonslot");
				}
			catch (Throwable t)
				{ }
			if (amazonApp != null && amazonSlot != null)
				amazonConfigured = true;
			openxConfigured = false;
			try
				{ openxDomain = param.getString("openxdomain"); }
			catch (Throwable t)
				{ }
			if (openxDomain != null)
				openxConfigured = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				openxConfigured = false;	// does not support 4.0.x
			if (!amazonConfigured && !openxConfigured)
				{
				unusable = true;
				controller.logConfigError("Source=" + sourceName + ", Amazon or OpenX must be configured");
				}
			else if (amazonConfigured && MWAdNetAdapter.amazonConfigured)
				{
				unusable = true;
				controller.logConfigError("Source=" + sourceName + ", An Amazon source is already configured");
				}
			else if (!unusable && amazonConfigured)
				MWAdNetAdapter.amazonConfigured = true;
			}
		}

	@Override
	public String getSDKVersion()
		{
		String sdkVer = "Unknown";
		try
			{
			// Reflection returns "Unknown" when the MoPub class or its field is absent; the object
			// passed to f.get is ignored for a static field.
			Class<?> mp = Class.forName("com.mopub.common.MoPub");
			Field f = mp.getField("SDK_VERSION");
			sdkVer = (String)f.get(mp);
			}
		catch (Throwable t)
			{ }
		return(sdkVer);
		}

	@Override
	public boolean startNet()
		{
		if (amazonConfigured)
			AdRegistration.setAppKey(amazonApp);
		// The OpenX SDK is set up once per process; onSDKInit is empty, so nothing waits for it to
		// finish.
		if (openxConfigured && !OXSettings.isSDKInit)
			{
			OXSettings.initSDK(activity, this);
			OXMManagersResolver.getInstance().prepare(activity);
			}
		return(true);
		}
		
	private void mopubRequest()
		{
		if (!enabled)
			log("not enabled, not making request");
		else
			{
			// Milliseconds since the request began; if under 10000 remain before deadmanTime, the
			// timer is extended (deadmanTime 30000, 22000 elapsed leaves 8000, so it is extended).
			long	time = System.currentTimeMillis() - requestStartTime;
			if ((controller.deadmanTime - time) < 10000)
				extendDeadMan();
			// One interstitial is created and reused across requests.
			if (ad == null)
				{
				ad = new MoPubInterstitial(activity, netID);
				ad.setInterstitialAdListener(this);
				}
			// Amazon keywords come first and the OpenX keyword after them, for example "a" and
			// "m_ox:2" give "a,m_ox:2".
			String keys = amazonKeywords;
			if (openxKeywords != null)
				{
				if (keys != null && keys.length() != 0)
					keys += "," + openxKeywords;
				else
					keys = openxKeywords;
				Map<String, Object> map = ad.getLocalExtras();
				map.put("OXhtml", openxhtml);
				map.put("OXriurl", openxriURL);
				map.put("OXismraid", openxMRAID);
				map.put("view", ad);
				ad.setLocalExtras(map);		// pass the OpenX bid to the custom event
				}
			// With no bid keywords and noBidAction 0 the round ends in failure without asking
			// MoPub.
			if (keys == null && noBidAction == 0)
				requestError();
			else
				{
				// Configured keywords are added last; when there are no keywords at all,
				// setKeywords is skipped.
				if (keywords != null)		// append configured keywords
					{
					if (keys == null)
						keys = keywords;
					else
						keys += "," + keywords;
					}
				if (keys != null)
					ad.setKeywords(keys);
				ad.load();
				}
			}
		}
		
	private void requestIfReady()
		{
		// Each bid callback calls this, and only the last one to answer gets past the check.
		if (amazonResponded && openxResponded)
			{
			if (amazonKeywords == null && openxKeywords == null && noBidAction == 0)
				requestError();
			else
				{
				// An exception from the MoPub call is logged and turned into a failed request, so
				// the round still ends.
				try
					{ mopubRequest();	}
				catch (Throwable t)
					{
					controller.logCriticalError("mopubRequest exception", t);
					requestError();
					}
				}
			}
		}

	@Override
	public boolean request()
		{
		// The flags are cleared before either bid starts. If Amazon is unconfigured, its immediate
		// requestIfReady sees OpenX still pending and does nothing.
		amazonResponded = false;
		openxResponded = false;
		requestAmazonBid();
		requestOpenXBid();
		return(true);
		}

	@Override
	public boolean isAdReady()
		{
		// Returns false before the first MoPub request has created the interstitial.
		return(ad == null ? false : ad.isReady());
		}

	@Override
	public boolean display()
		{
		boolean	iaShowing = false;
		if (isAdReady())
			{
			controller.setNoStartStop();
			// Returns true only when MoPub reports that the interstitial was shown.
			if (ad.show())
				iaShowing = true;
			}
		return(iaShowing);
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
		try
			{
			// OXWinner is cleared after the click is reported, so a later click is not sent to
			// OpenX again; the network click is reported either way.
			if (openxConfigured && openxKeywords != null && bidderManager != null &&
							OXMInterstitialCustomEvent.OXWinner)
				{
				log("reporting click to OpenX");
				bidderManager.trackAdClick(openxrcURL);
				OXMInterstitialCustomEvent.OXWinner = false;
				}
			}
		catch (Throwable t)
			{ controller.logCriticalError("OpenX click report exception", t); }
		reportClick();
		}
		
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial)
		{
		adDismissed();
		}
		
	@Override
	public void readCreativeId(String id)
		{
		log("creativeId=" + id);
		}
		
	private void requestOpenXBid()
		{
		openxKeywords = null;
		if (!openxConfigured)
			{
			openxResponded = true;
			requestIfReady();
			}
		else
			{
			// A new BidderManager is made for each round, with this object receiving the bid
			// callbacks.
			bidderManager = new BidderManager(this);
			AdCallParams params = new AdCallParams();
			params.setInterstialKey(1);
			params.setSupportedMraidVersion(new int[]{5,3});
			bidderManager.load(openxDomain, netID, 4000, params);
			}
		}
		
	@Override
	public void onBidReceive(Bidder.BidderResponseContainer openxBid)
		{
		try
			{
			// Only a positive bid with HTML counts. Otherwise openxKeywords stays null, and the
			// old creative fields are not passed on because the extras depend on it.
			if (openxBid != null && openxBid.bidValue > 0 && openxBid.adHTML != null)
				{
				openxrcURL = openxBid.clickUrl;
				openxriURL = openxBid.impressionUrl;
				openxhtml = openxBid.adHTML;
				openxMRAID = openxBid.isMRAID;
				openxKeywords = "m_ox:" + openxBid.bidValue;	  
				log ("openxKeywords=" + openxKeywords);
				}
			else
				log("OpenX no bid");
			}
		catch (Throwable t)
			{ t.printStackTrace(); }
		// Set even after an exception, so one bad bid cannot stall the round.
		openxResponded = true;
		requestIfReady();
		}
		
	@Override
	public void bidFail(AdError error)
		{
		// A failed bid counts as an answer with no bid.
		if (error != null)
			log("OpenX bidFail: " + error.getMessage());
		openxResponded = true;
		requestIfReady();
		}
		
	@Override
	public void onSDKInit()
		{
		}

	private void requestAmazonBid()
		{
		amazonKeywords = null;
		if (!amazonConfigured)
			{
			amazonResponded = true;
			requestIfReady();
			}
		else
			{
			// A new loader is made for each round; each callback path marks Amazon as answered.
			DTBAdLoader loader = DTBAdLoader.Factory.createAdLoader(activity);
			loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(amazonSlot));
			loader.loadAd(new DTBAdCallback()
				{
				@Override
				public void onFailure(com.amazon.device.ads.AdError error)
					{
					log("requestAmazonBid error: " + error.getMessage());
					amazonResponded = true;
					requestIfReady();
					}
					  
				@Override
				public void onSuccess(DTBAdResponse response)
					{
					try
						{
						amazonKeywords = response.getMoPubKeywords();
						log("amazonKeywords=" + amazonKeywords);
						}
					catch (Throwable t)
						{ t.printStackTrace(); }
					// Set even when reading the keywords threw, leaving amazonKeywords null.
					amazonResponded = true;
					requestIfReady();
					}
				});
			}
		}

	}
