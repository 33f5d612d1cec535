package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The ClientOptions class holds configuration values that determine what UI elements are shown.
 */
public class ClientOptions extends XppBase {

    public static final String TAG = "ClientOptions";

    /**
     * Brightcove SSAI specific XML tags
     */
    static final String VALUE_SHOW_AD_REMAINING_TIME = "showAdRemainingTime";
    static final String VALUE_SHOW_AD_BREAK_REMAINING_TIME = "showAdBreakRemainingTime";
    static final String VALUE_SHOW_NUMBER_OF_REMAINING_ADS = "showNumberOfRemainingAds";
    static final String VALUE_CLIENT_ONLY_TRACKING = "clientOnlyTracking";

    /**
     * Boolean objects let parse tell an absent element (null) from an explicit false before it
     * applies defaults.
     */
    private Boolean showAdRemainingTime;
    private Boolean showAdBreakRemainingTime;
    private Boolean showNumberOfRemainingAds;
    private Boolean clientOnlyTracking;

    /**
     * Gets value that determines whether the Ad remaining time is displayed inside the player control bar.
     *
     * @return Value that determines whether the Ad remaining time is displayed inside the player control bar.
     */
    public Boolean getShowAdRemainingTime() {
        return showAdRemainingTime;
    }

    /**
     * Gets value that determines whether the AdBreak remaining time is displayed inside the player control bar.
     *
     * @return Value that determines whether the AdBreak remaining time is displayed inside the player control bar.
     */
    public Boolean getShowAdBreakRemainingTime() {
        return showAdBreakRemainingTime;
    }

    /**
     * Gets value that determines whether the number of ads remaining inside the current AdBreak is displayed inside the player control bar.
     *
     * @return Value that determines whether the number of ads remaining inside the current AdBreak is displayed inside the player control bar.
     */
    public Boolean getShowNumberOfRemainingAds() {
        return showNumberOfRemainingAds;
    }

    /**
     * Indicates whether client-only tracking is enabled.
     *
     * @return Value that determines whether to use client-only tracking.
     */
    public Boolean getClientOnlyTracking() {
        return clientOnlyTracking;
    }

    /**
     * This factory method creates a new instance of ClientOptions
     *
     * @return All values in ClientOptions will be initialized to default values.
     */
    /* package */ static ClientOptions createWithDefaultValues(XmlPullParser xpp){

        // Player uses this when no ClientOptions element is present. The values match the defaults
        // at the end of parse: display flags off, client-only tracking on.
        ClientOptions clientOptions = new ClientOptions(xpp);

        clientOptions.showAdRemainingTime = false;
        clientOptions.showAdBreakRemainingTime = false;
        clientOptions.showNumberOfRemainingAds = false;
        clientOptions.clientOnlyTracking = true;

        return clientOptions;
    }

    /**
     * Constructor
     *
     * @param xpp The parser passed in via the XmlPullParserFactory.
     */
    public ClientOptions(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Parses elements required to populate the class fields.
     *
     * @throws XmlPullParserException
     */
    @Override
    protected void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {

            switch (xpp.getName()) {

                case VALUE_SHOW_AD_REMAINING_TIME:

                    String showAdRemainingTimeString = getElement(VALUE_SHOW_AD_REMAINING_TIME, showAdRemainingTime);
                    // Boolean.valueOf is true only for "true" in any letter case. "1", "yes" or
                    // null all give false.
                    showAdRemainingTime = Boolean.valueOf(showAdRemainingTimeString);
                    break;
                case VALUE_SHOW_AD_BREAK_REMAINING_TIME:

                    String showAdBreakRemainingTimeString = getElement(VALUE_SHOW_AD_BREAK_REMAINING_TIME, showAdBreakRemainingTime);
                    showAdBreakRemainingTime = Boolean.valueOf(showAdBreakRemainingTimeString);
                    break;
                case VALUE_SHOW_NUMBER_OF_REMAINING_ADS:

                    String showNumberOfRemainingAdsString = getElement(VALUE_SHOW_NUMBER_OF_REMAINING_ADS, showNumberOfRemainingAds);
                    showNumberOfRemainingAds = Boolean.valueOf(showNumberOfRemainingAdsString);
                    break;
                case VALUE_CLIENT_ONLY_TRACKING:

                    String clientOnlyTrackingString = getElement(VALUE_CLIENT_ONLY_TRACKING, clientOnlyTracking);
                    // Any text other than "true" yields false, so an unreadable clientOnlyTracking
                    // value turns tracking off instead of keeping the true default.
                    clientOnlyTracking = Boolean.valueOf(clientOnlyTrackingString);
                    break;
                default:

                    processUnexpectedElement(xpp.getName());
                    break;
            }

            event = getNextElementEvent();
        }

        // Flags whose element never appeared are still null here. They get the same defaults as
        // createWithDefaultValues, so no getter returns null after parse.
        showAdRemainingTime = verifyNotNullOrDefault(showAdRemainingTime, false);
        showAdBreakRemainingTime = verifyNotNullOrDefault(showAdBreakRemainingTime, false);
        showNumberOfRemainingAds = verifyNotNullOrDefault(showNumberOfRemainingAds, false);
        clientOnlyTracking = verifyNotNullOrDefault(clientOnlyTracking, true);

        finish(event, TAG);
    }
}
