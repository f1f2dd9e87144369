/*
 * Requests one bid from the ad server and turns the returned creative into the values Bidder
 * exposes. sendRequest reads the domain, ad unit and timeout from the constructor map and calls
 * load, which builds the request through an AdLoadManager and starts a client timer. The load
 * manager later calls adReadyForDisplay or failedToLoadAd on this object. The inProgress flag ties
 * these together: load refuses to start while it is set, and the first of the response, the
 * failure or the timer clears it and is the one that reports to the BidderResponseHandler.
 * Responses that reach the checks are also reported through outcome tracking calls.
 */
package com.openx.view.plugplay.bidder;

import android.text.TextUtils;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.loading.AdLoadManager;
import com.openx.view.plugplay.loading.AdLoadManagerListener;
import com.openx.view.plugplay.models.AdConfiguration;
import com.openx.view.plugplay.models.AdForms;
import com.openx.view.plugplay.models.AdIdentifier;
import com.openx.view.plugplay.models.CreativeModel;
import com.openx.view.plugplay.models.OXAdRequest;
import com.openx.view.plugplay.models.TrackingEvent_NEW;
import com.openx.view.plugplay.networking.parameters.AdCallParams;
import com.openx.view.plugplay.networking.parameters.BidOutcomeParameterBuilder;
import com.openx.view.plugplay.networking.parameters.UserParameters;
import com.openx.view.plugplay.utils.helpers.RefreshTimerTask;
import com.openx.view.plugplay.utils.helpers.RefreshTriggered;
import com.openx.view.plugplay.utils.logger.OXLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OpenXBidder extends Bidder implements AdLoadManagerListener {

    private static String TAG = OpenXBidder.class.getSimpleName();
    private String openXDomain;
    private AdLoadManager adLoadManager;
    /**
     * Bid parsed from the creative's "revenue" as an int; it is 0 before any response and after
     * nullifyResponse.
     */
    private int roundedPubRev;
    private String adHTML;
    private String thirdPartyAdUnitID = null;
    private HashMap<String, Object> mDictionary;
    /**
     * Set by load and cleared by a finished response, a failure, the client timer or
     * nullifyResponse. While it is set, a further load is refused.
     */
    private boolean inProgress = false;

    /**
     * Hides Bidder.clientTimeout. sendRequest and adReadyForDisplay set this field, while code
     * reading through a Bidder reference sees the one set by the Bidder constructor.
     */
    private int clientTimeout;

    private BidderResponseHandler bidderResponseHandler;

    public OpenXBidder(HashMap<String, Object> dictionary, BidderResponseHandler bidderResponseHandler) {
        super(dictionary);

        // With no handler, the constructor returns before mDictionary is stored, so sendRequest
        // later logs an error and sends nothing.
        if (bidderResponseHandler == null) {
            OXLog.error(TAG, "Please specify a BidderResponseHandler!");
            return;
        } else {
            this.bidderResponseHandler = bidderResponseHandler;
            mDictionary = dictionary;
        }


    }

    @Override
    public void sendRequest(AdCallParams adCallParameters) {


        // The map is read on every call, so each request starts from the constructor's values, and
        // a timeout taken from an earlier response is overwritten here.
        if (mDictionary != null) {
            openXDomain = (String) mDictionary.get("domain");
            thirdPartyAdUnitID = (String) mDictionary.get("adUnit");
            clientTimeout = (Integer) mDictionary.get("clientTimeout");
            load(openXDomain, thirdPartyAdUnitID, clientTimeout, adCallParameters);

        } else {
            OXLog.error(TAG, "Please specify the bidder details");

        }

    }

    /**
     * The parameters shadow the fields of the same names and are not stored. The request and timer
     * use them, while the tracking calls in adReadyForDisplay use the openXDomain and
     * clientTimeout fields as sendRequest set them.
     */
    public void load(String openXDomain, String thirdPartyAdUnitID, int clientTimeout, AdCallParams adCallParams) {

        // The refusal only logs; the handler is not told, and the running request keeps its own
        // timer.
        if (inProgress) {
            OXLog.error(TAG, "Bid Attempt already in progress. Please try again later.");
            return;
        }

        inProgress = true;

        try {
            // A new load manager per request; the timer below compares against it to tell whether
            // its request is still the current one.
            adLoadManager = new AdLoadManager(this);
        } catch (AdError exception) {
            exception.printStackTrace();
            OXLog.error(TAG, "WRONG! failed to start ad request: " + exception.getMessage());
            // failedToLoadAd reports to the handler and clears inProgress, and the return stops
            // before any timer is scheduled.
            failedToLoadAd(exception);
            return;
        }


        AdIdentifier adIdentifier = null;
        try {
            adIdentifier = new AdIdentifier(AdConfiguration.AdUnitIdentifierType.MOPUB);

        } catch (AdError exception) {
            exception.printStackTrace();
            OXLog.error(TAG, "WRONG! failed to create AdIdentifier: " + exception.getMessage());
            // Unlike the failure above, this one does not return. The request is still built with
            // a null identifier and no user parameters, and the timer is still scheduled, but
            // inProgress is already cleared, so the timer reports nothing.
            failedToLoadAd(exception);
            adIdentifier = null;

        }


        UserParameters userParameters = null;
        if (adIdentifier != null) {

            adIdentifier.domain = openXDomain;
            userParameters = new UserParameters();
            // The publisher's OpenRTB fields are optional, and a JSONException only logs a warning
            // while the request goes on without them.
            if (adCallParams != null) {
                try {
                    userParameters.setBidderLiteOpenRTBParameters(adCallParams);
                } catch (JSONException e) {
                    OXLog.warn(TAG, "WRONG! error in setting ORTB fields passed from pubs");

                    e.printStackTrace();
                }
            }

            // Fixed extra parameters for every request, carrying the map's ad unit under
            // "tp.mb.auid".
            Hashtable<String, String> params = new Hashtable<>();
            params.put("tp.mb.source", "mopub");
            params.put("tp.mb.auid", thirdPartyAdUnitID);
            params.put("be", "1");
            userParameters.setParameters(params);
        }

        OXAdRequest oxAdRequest = null;
        try {
            oxAdRequest = new OXAdRequest(adIdentifier, userParameters, AdConfiguration.LoadType.ViewType);
        } catch (AdError exception) {
            exception.printStackTrace();
            OXLog.error(TAG, "WRONG! failed to create OXAdRequest: " + exception.getMessage());
            failedToLoadAd(exception);
            oxAdRequest = null;
        }

        // Set before loadAdConfiguration so the load uses this request; after a failed OXAdRequest
        // it is null.
        adLoadManager.adConfiguration.request = oxAdRequest;

        adLoadManager.loadAdConfiguration();

        // Fails the bid if no response arrived within the client timeout
        final AdLoadManager requestLoadManager = adLoadManager;
        RefreshTimerTask clientTimer = new RefreshTimerTask(new RefreshTriggered() {
            @Override
            public void handleRefresh() {
                if (inProgress && adLoadManager == requestLoadManager) {
                    OXLog.error(TAG, "Did not receive bid before Client Timeout");
                    if (bidderResponseHandler != null) {
                        bidderResponseHandler.onFailedRequestWithTimeout("WRONG! Did not receive bid before Client Timeout");
                    }
                    inProgress = false;
                }
            }
        });
        // The timer reports a timeout only if this request is still in progress (a later load has
        // another load manager). A response after it is tracked as Timeout, with no success callback.
        clientTimer.scheduleRefreshTask(clientTimeout);

    }

    @Override
    public int getRoundedBidValue() {
        return roundedPubRev;
    }

    @Override
    public String getBidderAdHtml() {


        // The ad HTML is returned behind a head holding the finish-load scripts, and a null adHTML
        // appends the text "null". isMRAID searches this combined string.
        return "<head>"+ injectMopubFinishedScheme()+ "</head>"+ adHTML;
    }

    /**
     * Builds three script blocks. One defines a function that sends the page to a custom-scheme
     * finishLoad URL after a zero-delay timeout. One defines webviewDidClose and webviewDidAppear,
     * which call their helpers only if the page defines them. One sets that finish function as
     * window.onload unless the page set htmlWillCallFinishLoad to a truthy value.
     */
    private String injectMopubFinishedScheme() {
        // Also sets the target of all "a" tags to "_blank"
        return " <script type=\"text/javascript\">\n" +
                "         function mopubFinishLoad()\n" +
                "         { setTimeout( function() { window.location = 'mopub://finishLoad' }, 0 ); }\n" +
                "         </script>\n" +
                "\n" +
                "         <script type=\"text/javascript\"> function webviewDidClose(){ if (typeof webviewDidCloseHelper == 'function') { webviewDidCloseHelper(); } } function webviewDidAppear(){  if(typeof webviewDidAppearHelper == 'function') { webviewDidAppearHelper(); } } window.addEventListener(\"load\", function() { var links = document.getElementsByTagName('a'); for(var i=0; i < links.length; i++) { links[i].setAttribute('target','_blank'); } }, false);\n" +
                "         </script>\n" +
                "\n" +
                "        <script type=\"text/javascript\"> if (typeof htmlWillCallFinishLoad == \"undefined\" || !htmlWillCallFinishLoad) { if(typeof mopubFinishLoad == 'function') { window.onload = mopubFinishLoad; } }\n" +
                "        </script>";
    }


    @Override
    public String getBidderImpressionUrl() {
        return getUrl(transactionURL, "ri");
    }

    @Override
    public String getBidderClickUrl() {
        return getUrl(transactionURL, "rc");
    }

    private String getUrl(String transactionUrl, String rtype) {
        String url = null;
        // TextUtils.isEmpty covers both null and "", so without a transactionURL from a response
        // both URL getters return null.
        if (!TextUtils.isEmpty(transactionUrl)) {
            // replace swaps every "{rtype}": "t={rtype}&x=1" with "ri" becomes "t=ri&x=1", and a
            // URL without the placeholder comes back unchanged.
            url = transactionUrl.replace("{rtype}", rtype);
        }
        return url;
    }


    // mraid.js check
    @Override
    public boolean isMRAID() {
        boolean ret = false;
        // Matches a script tag whose src is exactly mraid.js in matching quotes (the \1
        // backreference), allowing other attributes before src and ignoring case. So <SCRIPT async
        // src='mraid.js'></script> matches, while src="mraid.js' or src="lib/mraid.js" does not.
        // The pattern is compiled on each call.
        Pattern p = Pattern.compile("<script\\s+[^>]*\\bsrc\\s*=\\s*([\\\"\\'])mraid\\.js\\1[^>]*>\\s*</script>\\n*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(getBidderAdHtml());

        if (m.find()) {
            ret = true;
        }
        return ret;
    }

    private void nullifyResponse() {
        // Clears the response values and inProgress, so a destroyed bidder reads as a 0 bid and a
        // pending timer reports nothing.
        bidderDelta = 0;
        roundedPubRev = 0;
        impressionURL = null;
        adHTML = null;
        clientTimeout = 0;
        transactionState = null;
        inProgress = false;
    }

    public void destroy(boolean onlyExpired) {
        nullifyResponse();

        // adLoadManager is null until a load creates one.
        if (adLoadManager != null) {
            adLoadManager.destroy();
        }
    }


    /**
     * The checks run in this order, and each failure reports to the handler (unless the request
     * already ended, as by its timeout), records NoFill and clears inProgress.
     */
    @Override
    public void adReadyForDisplay(AdForms adForm) {

        // pod.get(0) throws IndexOutOfBoundsException if the form holds no item.
        CreativeModel creativeModel = adForm.pod.get(0).model;

        // This first check sends no outcome tracking call, since there is no creative to report;
        // the later checks send NoFill.
        if (creativeModel == null) {
            if (inProgress)
                bidderResponseHandler.onFailedBidResponse("No creative in response!");
            inProgress = false;
            return;
        }

        // Parsed before any check, so a missing or non-numeric "bidderDelta" throws
        // NumberFormatException instead of reporting a failure.
        bidderDelta = Long.parseLong(creativeModel.creativeData.get("bidderDelta"));

        String strPreBidValue = creativeModel.creativeData.get("revenue");
        if (TextUtils.isEmpty(strPreBidValue)) {
            if (inProgress)
                bidderResponseHandler.onFailedBidResponse("No revenue on creative!");
            adLoadManager.registerAndCallBidOutcomeTrackingCall(
                    creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill
                    , "0", bidderDelta, clientTimeout
            );
            inProgress = false;
            return;
        }

        // Parsed as an int: "12" gives 12, while "12.5" throws NumberFormatException. A negative
        // value is stored here before the next check rejects it.
        roundedPubRev = Integer.parseInt(strPreBidValue);

        if (roundedPubRev < 0) {
            if (inProgress)
                bidderResponseHandler.onFailedBidResponse(String.format("-ve '%s' revenue on creative! ", roundedPubRev));
            adLoadManager.registerAndCallBidOutcomeTrackingCall(creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill
                    , strPreBidValue, bidderDelta, clientTimeout
            );
            inProgress = false;
            return;
        }

        // Takes the first Impression URL and expects that list to exist and hold an entry.
        impressionURL = creativeModel.trackingURLs.get(TrackingEvent_NEW.Events.Impression).get(0);
        if (TextUtils.isEmpty(impressionURL)) {
            if (inProgress)
                bidderResponseHandler.onFailedBidResponse("No Impression URL on creative!");
            adLoadManager.registerAndCallBidOutcomeTrackingCall(creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill
                    , strPreBidValue, bidderDelta, clientTimeout
            );
            inProgress = false;
            return;
        }

        adHTML = creativeModel.creativeData.get("html");
        if (TextUtils.isEmpty(adHTML)) {
            if (inProgress)
                bidderResponseHandler.onFailedBidResponse("Creative has no HTML!");
            adLoadManager.registerAndCallBidOutcomeTrackingCall(creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.NoFill
                    , strPreBidValue, bidderDelta, clientTimeout
            );
            inProgress = false;
            return;
        }


        String tempTimeout = creativeModel.creativeData.get("clientTimeout");
        // A timeout in the response replaces the one taken from the map, so the tracking calls
        // below send it. Without one, the map's value stays.
        if (!TextUtils.isEmpty(tempTimeout)) {
            clientTimeout = Integer.parseInt(tempTimeout);
        }

        // Both values are stored even on a late response, so getBestBidAndAd and the URL getters
        // can read them after the timeout.
        transactionState = creativeModel.creativeData.get("transactionState");

        transactionURL = creativeModel.creativeData.get("transactionURL");

        if (!inProgress) {
            OXLog.error(TAG, "Response timed out. ");

            adLoadManager.registerAndCallBidOutcomeTrackingCall(creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.Timeout
                    , strPreBidValue, bidderDelta, clientTimeout
            );
        } else {
            // Cleared before the callback, so the handler's work, including a load on this bidder
            // from inside it, sees the request as ended.
            inProgress = false;
            bidderResponseHandler.onSuccessfulBidResponse();

            // Tracked after the publisher callback, with the revenue string as received and the
            // timeout that the response may have replaced.
            adLoadManager.registerAndCallBidOutcomeTrackingCall(creativeModel
                    , openXDomain, BidOutcomeParameterBuilder.BidOutcomeResult.PriceDetermined
                    , strPreBidValue, bidderDelta, clientTimeout
            );
        }

    }

    @Override
    public void failedToLoadAd(AdError error) {
        // A failure after the request ended, as after its timeout, is dropped with no callback.
        if (inProgress) {
            bidderResponseHandler.onFailedBidResponse(error.getMessage());
            inProgress = false;
        }
    }
}
