/*
 * Turns a ChainElement into an HTMLCreative and reports the outcome through the ChainManager
 * callbacks given to the constructor. attemptCreativesFromChainElement dispatches on the element's
 * identifier type. HTML elements get a model holding only the html and display duration. AUID and
 * MOPUB elements get a model that takes over the element's whole data map, size and refresh
 * maximum, plus impression and click tracking. Each success appends to the creatives list kept for
 * the factory's lifetime and passes that list to successCallback; an AdError from HTMLCreative
 * construction goes to failureCallback.
 */
package com.openx.view.plugplay.loading;

import android.text.TextUtils;

import com.openx.view.plugplay.errors.AdError;
import com.openx.view.plugplay.models.ChainElement;
import com.openx.view.plugplay.models.CreativeModel;
import com.openx.view.plugplay.models.CreativeProtocol;
import com.openx.view.plugplay.models.HTMLCreative;
import com.openx.view.plugplay.models.TrackingEvent_NEW;
import com.openx.view.plugplay.networking.tracking.TrackingManager;
import com.openx.view.plugplay.utils.logger.OXLog;

import java.util.ArrayList;

/**
 * Class CreativeFactory caches created creative models or instantiated creative reference instances. For each new
 * CreativeProtocol creation, it builds its corresponding model (CreativeModel) and then instantiates the creative.
 */
public class CreativeFactory {

    /** Logging */
    private static String TAG = "CreativeFactory";

    /**
     * The CallBacksInterface
     */
    private ChainManager.CallBacksInterface callBacksInterface;

    /** The CreativeProtocol list */
    private ArrayList<CreativeProtocol> creatives = new ArrayList<CreativeProtocol>();

    // ====================================================================================================
    // region Constructor and initialization.
    // ----------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new creative factory.
     *
     * @param theCallBacks
     *            The callbacks interface
     * @throws AdError
     *             An AdError
     */
    public CreativeFactory(ChainManager.CallBacksInterface theCallBacks) throws AdError {
        // Rejecting null here lets the attempt methods call the callbacks without checking them.
        if (theCallBacks == null) {
            throw new AdError("CreativeFactoryListener can not be null in CreativeFactory: WRONG!");
        }
        this.callBacksInterface = theCallBacks;
    }

    /** Attempt to create a creative from chain element. */
    public void attemptCreativesFromChainElement(ChainElement theElement) {
        switch (theElement.adUnitIdentifierType) {
            case AUID:
            case MOPUB:
                attemptAUIDCreative(theElement, this.callBacksInterface);
                break;
            case HTML:
                attemptHTMLCreative(theElement, this.callBacksInterface);
                break;
            // Any other identifier type produces no creative and fires neither callback.
            default:
                break;
        }
    }

    /** Attempt to create a creative from HTML ad unit identifier type. */
    private void attemptHTMLCreative(ChainElement theElement, ChainManager.CallBacksInterface theCallBacks) {
        String theHTML = theElement.data.get("html");
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both end in
        // failureCallback.
        if (TextUtils.isEmpty(theHTML)) {
            theCallBacks.failureCallback(new AdError("Chain data property does not contain html!: WRONG!"));
        }
        else {
            TrackingManager theTrackingManager = TrackingManager.getInstance();
            CreativeModel newModel = new CreativeModel(theTrackingManager);
            newModel.creativeData.put("html", theHTML);
            newModel.displayDurationInSeconds = theElement.displayDurationInSeconds;
            newModel.displayType = CreativeModel.DisplayType.Master;
            // Width, height and refreshMax are not set on this path, so the model keeps its own
            // defaults for them.
            newModel.sequenceNumber = 1;

            try {
                HTMLCreative newCreative = new HTMLCreative(newModel, theElement.loadType);
                // The list is never cleared, so a second successful attempt on the same factory
                // reports both creatives in one list.
                this.creatives.add(newCreative);
                theCallBacks.successCallback(this.creatives);
            }
            catch (AdError e) {
                theCallBacks.failureCallback(e);
            }
        }
    }

    /** Attempt to create a creative from AUID ad unit identifier type. */
    private void attemptAUIDCreative(ChainElement theElement, ChainManager.CallBacksInterface theCallBacks) {
        // For example, name "HTML" gives "HTMLCreative", and a missing or empty name gives
        // "INVALIDCreative". Only "HTMLCreative" passes the check below; any other name returns
        // without calling either callback.
        String creativeClassName = (TextUtils.isEmpty(theElement.data.get("name")) ? "INVALID" : theElement.data.get("name")) + "Creative"; //$NON-NLS-1$
        OXLog.debug(TAG, "CreativeProtocol Protocol Class Name = " + creativeClassName);
        if (creativeClassName.equals("HTMLCreative")) {
            TrackingManager theTrackingManager = TrackingManager.getInstance();
            CreativeModel newModel = new CreativeModel(theTrackingManager);
            OXLog.debug(TAG, "creating model displayDurationInSeconds: " + theElement.displayDurationInSeconds);
            newModel.displayDurationInSeconds = theElement.displayDurationInSeconds;
            newModel.refreshMax = theElement.autoRefreshMax;
            newModel.displayType = CreativeModel.DisplayType.Master;
            newModel.sequenceNumber = 1;
            // For example, "320" becomes 320, and an absent or empty value becomes 0. Non-numeric
            // text makes Integer.parseInt throw NumberFormatException out of this method.
            newModel.width = TextUtils.isEmpty(theElement.data.get("width")) ? 0 : Integer.parseInt(theElement.data.get("width"));
            newModel.height = TextUtils.isEmpty(theElement.data.get("height")) ? 0 : Integer.parseInt(theElement.data.get("height"));
            // The model shares the element's map rather than a copy. Keys such as transactionState
            // therefore stay readable later through creativeData, and a change made through either
            // reference shows in both.
            newModel.creativeData = theElement.data;

            ArrayList<String> riUrls = new ArrayList<String>();
            ArrayList<String> rcUrls = new ArrayList<String>();

            // A tracking event is registered only when its URL is non-empty. Each event gets a
            // one-element URL list.
            if (!TextUtils.isEmpty(theElement.data.get("impressionURL"))) {
                riUrls.add(theElement.data.get("impressionURL"));
                newModel.registerTrackingEvent(TrackingEvent_NEW.Events.Impression, riUrls);
            }

            if (!TextUtils.isEmpty(theElement.data.get("clickURL"))) {
                rcUrls.add(theElement.data.get("clickURL"));
                newModel.registerTrackingEvent(TrackingEvent_NEW.Events.Click, rcUrls);
            }

            // Only AdError is caught, so any other exception from HTMLCreative propagates to the
            // caller.
            try {
                HTMLCreative newCreative = new HTMLCreative(newModel, theElement.loadType);
                this.creatives.add(newCreative);
                theCallBacks.successCallback(this.creatives);
            }
            catch (AdError e) {
                theCallBacks.failureCallback(e);
            }
        }
    }

    // endregion
}
