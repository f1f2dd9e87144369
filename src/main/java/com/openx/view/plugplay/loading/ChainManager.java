package com.openx.view.plugplay.loading;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.models.AdConfiguration;
import com.openx.view.plugplay.models.ChainElement;
import com.openx.view.plugplay.models.ChainModel;
import com.openx.view.plugplay.models.CreativeProtocol;
import com.openx.view.plugplay.models.OXAdRequest;
import com.openx.view.plugplay.networking.BaseNetworkTask;
import com.openx.view.plugplay.networking.ResponseHandler;
import com.openx.view.plugplay.networking.modelcontrollers.AdChainModelController;
import com.openx.view.plugplay.networking.parameters.BasicParameterBuilder;
import com.openx.view.plugplay.networking.parameters.UserParameters;
import com.openx.view.plugplay.networking.tracking.ACJBasicTracking;
import com.openx.view.plugplay.networking.tracking.TrackingEventType;
import com.openx.view.plugplay.parser.ChainResponse;
import com.openx.view.plugplay.parser.RawACJTracking;
import com.openx.view.plugplay.sdk.OXSettings;
import com.openx.view.plugplay.utils.logger.OXLog;

import java.util.ArrayList;
import java.util.Iterator;

/** Class ChainManager loads the ad chain and hands its chain element to the CreativeFactory. */
public class ChainManager {

    /** Logging */
    private static String TAG = "ChainManager";

    /** The AdConfiguration */
    private AdConfiguration config;

    /** The OXAdRequest */
    private OXAdRequest request;

    /** The AdChainModelController. */
    private AdChainModelController adChainModelController;

    /** The CreativeFactory. */
    private CreativeFactory creativeFactory = null;

    /** The chainManagerListener listener for ChainManagerListener events. */
    private ChainManagerListener chainManagerListener;

    /** The interval. */
    private int interval = OXSettings.AUTO_REFRESH_DELAY_DEFAULT;

    /** The chain model. */
    private ChainModel chainInfo;

    /** The new chain element. */
    private ChainElement newElement;

    /** The flag if the creative is successfully loaded */
    private boolean creativeSuccessfulyLoaded;

    // ====================================================================================================
    // region Constructor and initialization.
    // ----------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new ChainManager.
     *
     * @param listener
     *            The ChainManagerListener
     * @throws AdError
     *             An AdError
     */
    public ChainManager(ChainManagerListener listener) throws AdError {
        // The listener is required because every success and failure path calls it with no null
        // check.
        if (listener == null) {
            throw new AdError("ChainManagerListener can not be null in ChainManager: WRONG!");
        }
        this.chainManagerListener = listener;
    }

    /**
     * Retrieves the OXAdRequest.
     *
     * @return the OXAdRequest
     */
    public OXAdRequest getRequest() {
        return this.request;
    }

    /** Load the new ad chain according to the ad unit identifier type. */
    public void loadAdChain(AdConfiguration theConfig) throws AdError {
        // A null request, or an identifier type not listed below, makes this a no-op with no
        // listener callback.
        if (theConfig.request != null) {
            switch (theConfig.request.identifier.type) {

                // AUID and MOPUB share the server chain request. HTML is built locally from the
                // request, with no network call.
                case AUID:
                case MOPUB:
                    this.loadAdChainAUID(theConfig);
                    break;
                case HTML:
                    this.loadAdChainHTML(theConfig);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Load the new ad chain for HTML ad unit identifier type.
     *
     * @param theConfig
     *            the AdConfiguration
     */
    private void loadAdChainHTML(AdConfiguration theConfig) {
        if (theConfig.request != null) {
            this.request = theConfig.request;
            // This local shadows the newElement field, so on the HTML path the field keeps
            // whatever an earlier AUID response left.
            ChainElement newElement = new ChainElement(AdConfiguration.AdUnitIdentifierType.HTML, this.request.loadType);
            newElement.data.put("html", this.request.identifier.html);
            try {
                // A new factory per chain starts with an empty creative list.
                creativeFactory = new CreativeFactory(new CallBacks());
            }
            catch (AdError e) {
                OXLog.error(TAG, "CreativeFactory creation failed");
                chainManagerListener.creativesFailedToLoad(new AdError("CreativeFactory creation failed: WRONG!"));
            }
            creativeFactory.attemptCreativesFromChainElement(newElement);
        }
    }

    /**
     * Load the new ad chain for AUID ad unit identifier type.
     *
     * @param theConfig
     *            the AdConfiguration
     */
    private void loadAdChainAUID(AdConfiguration theConfig) {
        if (theConfig.request != null) {
            // config and request are stored here because processResponse reads both when the
            // asynchronous result arrives.
            this.config = theConfig;
            this.request = theConfig.request;
            BasicParameterBuilder paramBuilder = new BasicParameterBuilder();
            UserParameters params = this.request.userParameters;
            // With no user parameters, the builder gets null rather than an empty set.
            paramBuilder.parameters = (params != null) ? params.getParameters() : null;
            adChainModelController = new AdChainModelController(paramBuilder);
            // The result arrives later in OXMMediatedAdResultCallback.
            adChainModelController.getAdsACJStyle(theConfig, new OXMMediatedAdResultCallback());
        }
    }

    /**
     * To validate auto refresh delay.
     *
     * @param autoRefreshDelay
     *            the auto refresh delay
     */
    private void validateRefreshDelay(int autoRefreshDelay) {
        // Branch order matters. Values <= 0 are handled before the range checks, so the "below
        // MIN" branch only sees positive values. interval is a field, so the result persists into
        // later responses. For example, 0 or -5 becomes Integer.MAX_VALUE.
        if (autoRefreshDelay == this.interval) {
            OXLog.debug(TAG, "refresh: inside autoRefreshDelay == interval case:((take input value): autoRefreshDelay: " + autoRefreshDelay);
        }

        else if (autoRefreshDelay <= 0) {
            OXLog.debug(TAG, "refresh: inside autoRefreshDelay <= 0 case:(take INT_MAX value: NO REFRESH) autoRefreshDelay: " + autoRefreshDelay);
            // Integer.MAX_VALUE is the "no refresh" value. It is also kept as-is when passed in
            // directly, further down.
            this.interval = Integer.MAX_VALUE;
        }

        else if ((autoRefreshDelay <= OXSettings.AUTO_REFRESH_DELAY_MAX) && (autoRefreshDelay >= OXSettings.AUTO_REFRESH_DELAY_MIN)) {
            OXLog.debug(TAG, "refresh: inside max-min == valid case: autoRefreshDelay:(take input value) " + autoRefreshDelay);
            this.interval = autoRefreshDelay;
        }

        else if (autoRefreshDelay < OXSettings.AUTO_REFRESH_DELAY_MIN) {
            OXLog.debug(TAG, "refresh: inside value < min case: (take min) " + autoRefreshDelay);
            // Only positive values below AUTO_REFRESH_DELAY_MIN arrive here. They are raised to
            // MIN.
            this.interval = OXSettings.AUTO_REFRESH_DELAY_MIN;
        }

        else if (autoRefreshDelay > OXSettings.AUTO_REFRESH_DELAY_MAX) {
            if (autoRefreshDelay == Integer.MAX_VALUE) {
                OXLog.debug(TAG, "refresh: inside value > max case, may be int.max:(so, take int.max. NO REFRESH)  " + autoRefreshDelay);
                this.interval = autoRefreshDelay;
            }
            else {
                OXLog.debug(TAG, "refresh: inside value > max case & it is not integer.max:(so, take max)  " + autoRefreshDelay);
                // Any value above MAX other than Integer.MAX_VALUE is clamped to MAX.
                this.interval = OXSettings.AUTO_REFRESH_DELAY_MAX;
            }
        }

        else {
            OXLog.debug(TAG, "refresh: user has not set anything.(take default_60):  " + autoRefreshDelay);
            this.interval = OXSettings.AUTO_REFRESH_DELAY_DEFAULT;
        }
    }

    /**
     * Get the tracking URL for an event.
     *
     * @param acjBasicTrackingArray the array of ACJBasicTracking items
     * @param type the event
     *
     * @return the tracking URL for an event if there was match otherwise return null.
     */
    private String getTrackingURLForEvent(ArrayList<ACJBasicTracking> acjBasicTrackingArray, TrackingEventType.TrackingEventEnum type) {
        // The loop does not stop at the first match, so the last matching entry wins. An empty
        // array, or no match, gives null.
        Iterator<ACJBasicTracking> iterator = acjBasicTrackingArray.iterator();
        String url = null;
        while (iterator.hasNext()) {
            ACJBasicTracking tracking = iterator.next();
            if (tracking.getTrackingEventType().equals(type)) {
                OXLog.debug(TAG, "iterating match: " + tracking.getTrackingEventType());
                url = tracking.formatTrackingURL();
            }
        }
        return url;
    }

    public void destroy() {
        // Only the chain model controller is destroyed. Factory and creatives are not touched.
        if (this.adChainModelController != null)
            this.adChainModelController.destroy();
    }

    // endregion

    // ====================================================================================================
    // region Callbacks.
    // ----------------------------------------------------------------------------------------------------

    /** The CallBacksInterface */
    public interface CallBacksInterface {

        // region CallBacksInterface

        /**
         * Callback for a successful case.
         *
         * @param creativeResult the resulted ArrayList of CreativeProtocol objects
         */
        void successCallback(ArrayList<CreativeProtocol> creativeResult);

        /**
         * Callback for a failure case.
         *
         * @param err an AdError
         */
        void failureCallback(AdError err);

        // endregion
    }

    /** Class CallBacks implements CallBacksInterface. */
    public class CallBacks implements CallBacksInterface {

        // region CallBacksInterface

        /**
         * Successful callback called upon a successful operation.
         *
         * @param creativeResult An ArrayList of CreativeProtocol objects.
         */
        @Override
        public void successCallback(ArrayList<CreativeProtocol> creativeResult) {
            // On the HTML path chainInfo is whatever an earlier AUID response set, or null if
            // there was none. AdLoadManager checks for null before reading it.
            chainManagerListener.creativesLoaded(creativeResult, chainInfo);
            // The flag is set after the listener returns and is never reset in this class.
            creativeSuccessfulyLoaded = true;
        }

        /**
         * Failure callback called upon a failed operation.
         *
         * @param err An AdError
         */
        @Override
        public void failureCallback(AdError err) {
            OXLog.error(TAG, " " + err);
            chainManagerListener.creativesFailedToLoad(err);
        }

        // endregion
    }

    // endregion

    // ====================================================================================================
    // region Inner Class.
    // ----------------------------------------------------------------------------------------------------

    /**
     * Class OXMMediatedAdResultCallback
     *
     * Note: The AdChain Model is built in this callback. And also the go ahead for creative building is done in this
     * callback when the CreativeFactory calls the successCallback method here.
     */
    public class OXMMediatedAdResultCallback implements ResponseHandler {

        /**
         * Called when the response is successful.
         *
         * @param result
         *            the GetUrlResult of the request
         */
        @Override
        public void processResponse(BaseNetworkTask.GetUrlResult result) {

            // These zeros remain when no refreshes are left. validateRefreshDelay turns 0 into
            // Integer.MAX_VALUE, meaning no refresh.
            int autoRefreshDelay = 0;
            int autoRefreshMax = 0;
            ArrayList<ACJBasicTracking> acjBasicTrackingArray = new ArrayList<ACJBasicTracking>();

            ChainResponse chainResponseObject = new ChainResponse(result.response);
            if (!chainResponseObject.hasParseError()) {

                // A positive server interval wins over the client settings, and otherwise the
                // client values are used. Either way they apply only while refreshes remain, and
                // autoRefreshMax == 0 means unlimited. For example, with autoRefreshMax 3 and
                // numRefreshes 3 the delay stays 0. Only the first ad unit is read.
                if (chainResponseObject.ads.adUnits.get(0).getRefreshInterval() > 0) {
                    if (ChainManager.this.config.autoRefreshMax == 0 || ChainManager.this.config.numRefreshes < ChainManager.this.config.autoRefreshMax) {
                        autoRefreshDelay = chainResponseObject.ads.adUnits.get(0).getRefreshInterval();
                        autoRefreshMax = chainResponseObject.ads.adUnits.get(0).getRefreshMax();
                        OXLog.debug(TAG, "refresh: inside server block: autoRefreshDelay: " + autoRefreshDelay + " autoRefreshMax: " + autoRefreshMax);
                    }
                }
                else {
                    if (ChainManager.this.config.autoRefreshMax == 0 || ChainManager.this.config.numRefreshes < ChainManager.this.config.autoRefreshMax) {
                        autoRefreshDelay = ChainManager.this.config.autoRefreshDelay;
                        autoRefreshMax = ChainManager.this.config.autoRefreshMax;
                        OXLog.debug(TAG, "refresh: inside clientset block: autoRefreshDelay: " + autoRefreshDelay + " autoRefreshMax: " + autoRefreshMax);
                    }
                }

                int displayTime = 0;
                // This updates the interval field as a side effect. displayTime copies the clamped
                // value, so display duration equals the refresh delay.
                validateRefreshDelay(autoRefreshDelay);
                displayTime = ChainManager.this.interval;
                ChainManager.this.chainInfo = new ChainModel();
                ChainManager.this.chainInfo.autoRefreshDelay = ChainManager.this.interval;
                // The delay stored here is clamped, but autoRefreshMax is passed through
                // unclamped.
                ChainManager.this.chainInfo.autoRefreshMax = autoRefreshMax;
                // Note: this element will have all info that is needed to build the appropriate creative. build it
                ChainManager.this.newElement = new ChainElement(AdConfiguration.AdUnitIdentifierType.AUID, request.loadType);

                // fill in the element
                ChainManager.this.newElement.autoRefreshDelayInSeconds = chainInfo.autoRefreshDelay;
                ChainManager.this.newElement.autoRefreshMax = chainInfo.autoRefreshMax;
                ChainManager.this.newElement.numOfRefreshes = config.numRefreshes;
                ChainManager.this.newElement.displayDurationInSeconds = displayTime;
                // Width and height travel as strings. CreativeFactory parses them back, and an
                // empty value becomes 0.
                ChainManager.this.newElement.data.put("width", Integer.toString(chainResponseObject.ads.adUnits.get(0).chainItems.get(0).width));
                ChainManager.this.newElement.data.put("height", Integer.toString(chainResponseObject.ads.adUnits.get(0).chainItems.get(0).height));
                // The creative class name prefix
                ChainManager.this.newElement.data.put("name", "HTML");
                // Only the first chain item of the first ad unit supplies the creative data.
                ChainManager.this.newElement.data.put("type", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).type);
                ChainManager.this.newElement.data.put("media", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).media);
                ChainManager.this.newElement.data.put("trackingURL", chainResponseObject.ads.recordTemplate);
                // AdLoadManager.registerAndCallBidOutcomeTrackingCall reads this key from the same
                // map, since the factory hands this map to the model. Without it, no bid outcome
                // call is made.
                ChainManager.this.newElement.data.put("transactionState", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).transaction);
                ChainManager.this.newElement.data.put("html", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).getHTML());
                ChainManager.this.newElement.data.put("revenue", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).bid_round_val);
                ChainManager.this.newElement.data.put("clientTimeout", chainResponseObject.ads.timeout_from_adresponse);
                ChainManager.this.newElement.data.put("transactionURL", chainResponseObject.ads.adUnits.get(0).chainItems.get(0).transactionUrl);
                // This is the raw server interval before clamping, unlike
                // autoRefreshDelayInSeconds above.
                ChainManager.this.newElement.data.put("autoRefreshInterval", String.valueOf(chainResponseObject.ads.adUnits.get(0).getRefreshInterval()));
                // The network response time of the chain request, as a string.
                ChainManager.this.newElement.data.put("bidderDelta", String.valueOf(result.responseTime));
                RawACJTracking trackingController = new RawACJTracking(chainResponseObject.ads.adUnits.get(0).chainItems.get(0).transaction, chainResponseObject.ads.medium, chainResponseObject.ads.recordTemplate);
                acjBasicTrackingArray = trackingController.trackingEventsForACJ();
                // Either URL may be null when no tracking event of that type exists.
                // CreativeFactory skips registration for null or empty URLs.
                ChainManager.this.newElement.data.put("impressionURL", getTrackingURLForEvent(acjBasicTrackingArray, TrackingEventType.TrackingEventEnum.Impression));
                ChainManager.this.newElement.data.put("clickURL", getTrackingURLForEvent(acjBasicTrackingArray, TrackingEventType.TrackingEventEnum.Click));

                try {
                    ChainManager.this.creativeFactory = new CreativeFactory(new CallBacks());
                }
                catch (AdError e) {
                    OXLog.error(TAG, "CreativeFactory creation failed");
                    chainManagerListener.creativesFailedToLoad(new AdError("CreativeFactory creation failed: WRONG!"));
                }

                ChainManager.this.creativeFactory.attemptCreativesFromChainElement(ChainManager.this.newElement);
            }
            else {
                // On a parse error no refresh values are applied and interval keeps its previous
                // value.
                chainManagerListener.creativesFailedToLoad(new AdError("Bad chain. Can't go ahead : WRONG!"));
            }
        }

        /**
         * Called when the response is not successful
         *
         * @param err
         *            the error message
         * @param duration
         *            the duration
         */
        @Override
        public void processError(String err, long duration) {
            // The error text and duration are dropped. The listener gets a generic AdError.
            chainManagerListener.creativesFailedToLoad(new AdError("No OXMMediatedAdResult: WRONG!"));
        }

        /**
         * Called when an error happened.
         *
         * @param e
         *            the exception
         * @param duration
         *            the duration
         */
        @Override
        public void processErrorSendException(Exception e, long duration) {
            chainManagerListener.creativesFailedToLoad(new AdError("No OXMMediatedAdResult: WRONG!"));
        }
    }

    // endregion
}
