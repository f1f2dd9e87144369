/*
 * Wraps a Greystripe full-screen ad for one Conversant source. startNet creates the ad with this
 * object as its listener, request fetches it and display shows it. The listener callbacks report
 * fetch results, clicks and dismissals to the base adapter.
 */
package com.fenrino.advertising;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSSdkInfo;

import org.json.JSONObject;

public class MWConversantAdapter	extends		MWAdNetAdapter
						implements			GSAdListener
	{
    private		GSFullscreenAd				ad;

    @Override
    public void adapterInit(JSONObject param)
    	{
		netName = "Conversant";
		if (netID == null)
			{
			unusable = true;
			controller.logConfigError("netid is missing");
			}
		}
	
	@Override
	public String getSDKVersion()
		{
		return(GSSdkInfo.getVersion());
		}
	
	@Override
	public boolean startNet()
		{
		// The ad object is created only here, so startNet must run before request().
		ad = new GSFullscreenAd(activity, netID);
		ad.addListener(this);
		return(true);
		}

	@Override
	public boolean request()
		{
		ad.fetch();
		return(true);
		}

	@Override
	public boolean isAdReady()
		{
		return((ad != null) && ad.isAdReady());
		}

	@Override
	public boolean display()
		{
		// Returns false without touching the controller when no ad is fetched.
		if (!isAdReady())
			return(false);
		controller.setNoStartStop();
		ad.display();
		return(true);
		}

	@Override
	public void onFailedToFetchAd(GSAd gsAd, GSAdErrorCode gsAdErrorCode)
		{
		// The SDK's message is stored in requestErrorMsg before the failure is reported.
		requestErrorMsg = gsAdErrorCode.getErrorMessage();
		requestError();
		}

	@Override
	public void onAdClickthrough(GSAd gsAd)
		{
		reportClick();
		}

	@Override
	public void onAdDismissal(GSAd gsAd)
		{
		adDismissed();
		}

	@Override
	public void onFetchedAd(GSAd gsAd)
		{
		// adID is set before requestSuccess, so it holds the id of this fetch when success is
		// reported.
		adID = String.valueOf(gsAd.getId());
		requestSuccess();
		}

	@Override
	public void onAdExpansion(GSAd gsAd)
		{
		}

	@Override
	public void onAdCollapse(GSAd gsAd)
		{
		}

	@Override
	public void onAdResize(GSAd gsAd, int x, int y, int width, int height)
		{
		}

	}
