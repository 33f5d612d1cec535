/*
 * Parses an <InLine> ad: a loop over child elements fills the ad's text fields, the survey URI and
 * the AdVerifications, and hands every other child to the inherited parse(String). The loop ends
 * at the first non-start event, which finish checks against "InLine".
 */
package com.brightcove.iab.vast;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InLine extends BaseAd {

    private String adSystem;
    private String adTitle;
    private String description;
    private String advertiser;
    private String pricing;
    private String survey;

    /**
     * Derived from the survey text in the same step, so it stays null when <Survey> is absent.
     */
    private URI surveyAsUri;

    private AdVerifications adVerifications;

    /**
     * Returns the text of the <AdSystem> child, or null if none was parsed.
     */
    @Override
    public String getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getPricing() {
        return pricing;
    }

    public String getSurvey() {
        return survey;
    }

    public URI getSurveyAsUri() {
        return surveyAsUri;
    }

    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    public InLine(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        final String ELEMENT_NAME="InLine";

        int token=getNextElementEvent();
        while (token==XmlPullParser.START_TAG) {
            String name=xpp.getName();

            if (name.equals("AdSystem")) {
                adSystem=getElement(name,adSystem);
            }
            else if (name.equals("AdTitle")) {
                adTitle=getElement(name,adTitle);
            }
            else if (name.equals("Description")) {
                description=getElement(name,description);
            }
            else if (name.equals("Advertiser")) {
                advertiser=getElement(name,advertiser);
            }
            else if (name.equals("Pricing")) {
                pricing=getElement(name,pricing);
            }
            else if (name.equals("Survey")) {
                survey=getElement(name,survey);
                // Validated with "InLine" as the element name.
                surveyAsUri=validateUri(ELEMENT_NAME,survey);
            }
            else if (name.equals(AdVerifications.TAG)) {
                // Matched through AdVerifications.TAG, so that constant decides which element name
                // lands here; no prior value is passed.
                adVerifications=getElement(name,AdVerifications.class);
            }
            else {
                // Unmatched children are not rejected here but go to the inherited parse overload
                // with "InLine"; after it returns, the loop reads the next event.
                parse(ELEMENT_NAME);
            }

            token = getNextElementEvent();
        }
        finish(token,ELEMENT_NAME);
    }

}
