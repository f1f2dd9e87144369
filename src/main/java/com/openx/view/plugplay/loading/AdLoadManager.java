package com.openx.view.plugplay.loading;

import android.text.TextUtils;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.models.AdConfiguration;
import com.openx.view.plugplay.models.AdQueueItem;
import com.openx.view.plugplay.models.AdQueueItemListener;
import com.openx.view.plugplay.models.ChainModel;
import com.openx.view.plugplay.models.CreativeModel;
import com.openx.view.plugplay.models.TrackingEvent_NEW;
import com.openx.view.plugplay.networking.parameters.BidOutcomeParameterBuilder;
import com.openx.view.plugplay.networking.parameters.ParameterBuilder;
import com.openx.view.plugplay.networking.urlBuilder.OpenXBOPathBuilder;
import com.openx.view.plugplay.networking.urlBuilder.URLBuilder;
import com.openx.view.plugplay.networking.urlBuilder.URLComponents;
import com.openx.view.plugplay.utils.logger.OXLog;

import java.util.ArrayList;

/** Class AdLoadManager is an AdQueueItemListener  */
public class AdLoadManager implements AdQueueItemListener {

    /** Logging */
    private static String TAG = "AdLoadManager";

    /** The ad configuration */
    public AdConfiguration adConfiguration = new AdConfiguration();

    /** The queue of AdQueueItem. */
    private ArrayList<AdQueueItem> queue;

    /** The new AdQueueItem. */
    private AdQueueItem newItem;

    /** The AdQueueItem list */
    private ArrayList<AdQueueItem> adQueueItemList = null;

    /** The AdLoadManagerListener listener */
    private AdLoadManagerListener adLoadManagerListener = null;

    /** The prefetch time. */
    private int prefetchTime = 5000;

    // ====================================================================================================
    // region Constructor and initialization.
    // ----------------------------------------------------------------------------------------------------

    /** Instantiates a new ad load manager. */
    public AdLoadManager(AdLoadManagerListener listener) throws AdError {
        // The listener is required up front because adQueueItemIsReady calls it with no null
        // check.
        if (listener == null) {
            throw new AdError("AdLoadManagerListener can not be null in AdLoadManager: WRONG!");
        }
        // Items are only ever added to this queue in this class, never removed.
        queue = new ArrayList<AdQueueItem>();
        this.adLoadManagerListener = listener;
        init();
    }

    /** Initialization of the AdQueueItem list. */
    private void init() {
        adQueueItemList = new ArrayList<AdQueueItem>();
    }

    /** Load the ad configuration. */
    public void loadAdConfiguration() {
        load();
    }

    /** Create a new AdQueueItem for the ad configuration, queue it and load it. */
    private void load() {
        // adConfiguration is a public field that outside code can replace or set to null, so it is
        // checked before an item is built.
        if (this.adConfiguration != null) {
            try {
                // newItem holds only the latest item. destroy() reaches every queued one.
                newItem = new AdQueueItem(this.adConfiguration, this);
                // The item is queued before load() runs, so it is already held when its load
                // starts.
                queue.add(newItem);
                newItem.load();
            }
            catch (AdError e) {
                // A failed creation is reported to the listener like a failed item.
                OXLog.debug(TAG, "AdQueueItem creation failed: WRONG!");
                adQueueItemFailedToLoad(e, newItem);
            }
        }
        else {
            OXLog.warn(TAG, "No ad request configuration to load: WRONG!");
        }
    }

    // endregion

    // ====================================================================================================
    // region Public methods.
    // ----------------------------------------------------------------------------------------------------

    /**
     * Retrieve the AdQueueItem list.
     *
     * @return the AdQueueItem list
     */
    public ArrayList<AdQueueItem> getAdQueueItemList() {
        return this.adQueueItemList;
    }

    // endregion

    // ====================================================================================================
    // region AdQueueItemListener event handler methods.
    // ----------------------------------------------------------------------------------------------------

    // region AdQueueItemListener

    /**
     * Called when an AdQueueItem is ready.
     *
     * @param adQueueItem the AdQueueItem
     */
    @Override
    public void adQueueItemIsReady(AdQueueItem adQueueItem) {
        // This list grows by one for each ready item and is never cleared here, so
        // getAdQueueItemList returns every ready item since construction.
        this.adQueueItemList.add(adQueueItem);

        // Refresh values from the chain replace the configured ones. Because the same
        // AdConfiguration is passed to the next AdQueueItem in load(), they carry into the next
        // request.
        if (adQueueItem.chainInfo != null) {
            this.adConfiguration.autoRefreshDelay = adQueueItem.chainInfo.autoRefreshDelay;
            this.adConfiguration.autoRefreshMax = adQueueItem.chainInfo.autoRefreshMax;
        }
        this.adLoadManagerListener.adReadyForDisplay(adQueueItem.data);
    }

    /**
     * Called when an AdQueueItem failed to load.
     *
     * @param error the error
     * @param adQueueItem the AdQueueItem
     */
    @Override
    public void adQueueItemFailedToLoad(AdError error, AdQueueItem adQueueItem) {
        OXLog.error(TAG, "adQueueItemFailedToLoad: WRONG!");
        if (this.adLoadManagerListener != null) {
            this.adLoadManagerListener.failedToLoadAd(error);
        }
    }

    // endregion


    /**
     * Registers and calls the bidoutcome tracking call
     *
     * @param creativeModel creative model
     * @param baseURL the base URL for BO call
     * @param outcomeResult the outcome result
     * @param price the price
     * @param responseTime the response time
     * @param clientTimeout the client timeout
     */
    public void registerAndCallBidOutcomeTrackingCall(CreativeModel creativeModel, String baseURL, BidOutcomeParameterBuilder.BidOutcomeResult outcomeResult, String price, long responseTime, int clientTimeout) {
        if (creativeModel == null) {
            OXLog.error(TAG, "Model can't be null!");
            return;
        }
        else {
            String transactionState = creativeModel.creativeData.get("transactionState");
            // Without a transactionState (null or empty) no bid outcome URL is built and nothing
            // is tracked.
            if (TextUtils.isEmpty(transactionState)) {
                OXLog.warn(TAG, "WRONG! No TS. Couldn't make bid outcome call");
                return;
            }
            else {
                ArrayList<ParameterBuilder> boParameterBuilderArray = new ArrayList<ParameterBuilder>();
                boParameterBuilderArray.add(new BidOutcomeParameterBuilder(transactionState, price, outcomeResult, responseTime, clientTimeout));
                // The URL is composed from baseURL, the bid outcome path and the single parameter
                // builder above.
                URLBuilder boUrlBuilder = new URLBuilder(new OpenXBOPathBuilder(), boParameterBuilderArray);
                URLComponents components = boUrlBuilder.buildURL(baseURL);
                ArrayList<String> boUrls = new ArrayList<String>();
                boUrls.add(components.fullURL());
                // The URL is registered first so that it is in place for the BidOutcome event
                // fired on the next line.
                creativeModel.registerTrackingEvent(TrackingEvent_NEW.Events.BidOutcome, boUrls);
                creativeModel.trackEvent(TrackingEvent_NEW.Events.BidOutcome);
            }
        }
    }

    /** Destroy every queued AdQueueItem. */
    public void destroy() {
        for (AdQueueItem item : this.queue) {
            item.destroy();
        }
    }

    // endregion
}
