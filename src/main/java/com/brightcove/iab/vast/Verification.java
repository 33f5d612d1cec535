/*
 * Parses a verification element: a vendor attribute matched ignoring case, repeated
 * JavaScriptResource and ExecutableResource children gathered into lists, and single
 * VerificationParameters and TrackingEvents children. TrackingEvents here is the type from the
 * vmap package. The child loop ends on the first event that is not a start tag and hands it to
 * finish under the simple class name.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vmap.TrackingEvents;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Verification extends XppBase {
    protected static final String TAG = Verification.class.getSimpleName();

    private List<JavaScriptResource> javaScriptResources = new ArrayList<JavaScriptResource>();
    public List<JavaScriptResource> getJavaScriptResources() { return javaScriptResources; }

    private List<ExecutableResource> executableResources = new ArrayList<ExecutableResource>();
    public List<ExecutableResource> getExecutableResources() { return executableResources; }

    private VerificationParameters verificationParameters;
    public VerificationParameters getVerificationParameters() { return verificationParameters; }

    private TrackingEvents trackingEvents;
    public TrackingEvents getTrackingEvents() { return trackingEvents; }

    private String vendor;
    public String getVendor() { return vendor; }

    public Verification(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String fieldName = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);

            // Only vendor is read; other attributes are skipped without going to
            // processUnexpectedAttribute.
            if (fieldName.equalsIgnoreCase("vendor")) {
                this.vendor = value;
            }
        }

        int event;
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String elemName = xpp.getName();
            switch (elemName) {
                case "JavaScriptResource":
                    // Both resource kinds may repeat. Each occurrence adds to its own list, and
                    // the lists are created empty, so the getters never return null.
                    processInlineElementList(elemName, JavaScriptResource.class, javaScriptResources);
                    break;
                case "ExecutableResource":
                    processInlineElementList(elemName, ExecutableResource.class, executableResources);
                    break;
                case "VerificationParameters":
                    // Uses the two-argument getElement, without the current value that the
                    // TrackingEvents case passes.
                    verificationParameters = getElement(elemName, VerificationParameters.class);
                    break;
                case "TrackingEvents":
                    trackingEvents = getElement(elemName, TrackingEvents.class, trackingEvents);
                    break;
                default:
                    processUnexpectedElement(elemName);
            }
        }
        finish(event, TAG);
    }
}
