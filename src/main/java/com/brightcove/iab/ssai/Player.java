package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Player class.
 */
public class Player extends XppBase {

    public static final String TAG = "Player";

    private ClientOptions clientOptions;
    private TimingData timingData;

    /**
     * Gets the ClientOptions instance under Player.
     *
     * @return The ClientOptions instance under Player.
     */
    public ClientOptions getClientOptions() {
        return clientOptions;
    }

    /**
     * Gets the TimingData instance under Player.
     *
     * @return The TimingData instance under Player.
     */
    public TimingData getTimingData() {
        return timingData;
    }

    /**
     * Constructor
     *
     * @param xpp The parser passed in via the XmlPullParserFactory.
     */
    public Player(XmlPullParser xpp) {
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
            String name = xpp.getName();
            switch (name) {
                case "ClientOptions":

                    clientOptions = getElement(name, ClientOptions.class, clientOptions);
                    break;
                case "TimingData":

                    timingData = getElement(name, TimingData.class, timingData);
                    break;
                default:

                    processUnexpectedElement(name);
                    break;
            }

            event = getNextElementEvent();
        }

        // The fallback runs after the loop, so a ClientOptions child anywhere among the children
        // is used first. Callers always get a non-null ClientOptions, while TimingData stays null
        // when absent.
        if(clientOptions == null) {
            clientOptions = ClientOptions.createWithDefaultValues(xpp);
        }

        finish(event, TAG);
    }
}
