/*
 * Reads the apiFramework and browserOptional attributes of a script resource, then lets
 * BaseResource parse the element body.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JavaScriptResource extends BaseResource{
    /**
     * Also returned as the element name, so it equals the class's simple name.
     */
    public static final String TAG = JavaScriptResource.class.getSimpleName();

    private String apiFramework;
    /**
     * Stays false when the attribute is absent.
     */
    protected boolean browserOptional = false;
    public JavaScriptResource(XmlPullParser xpp) {
        super(xpp);
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public boolean isBrowserOptional() {
        return browserOptional;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);

            switch (name) {
                case "apiFramework":
                    apiFramework = value;
                    break;
                case "browserOptional":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or
                    // "yes" give false.
                    browserOptional = Boolean.parseBoolean(value);
                    break;
                default:
                    processUnexpectedAttribute(name);
                    break;
            }
        }

        // Runs after the attribute loop, which does not move the parser off the start tag.
        super.parse();
    }
}
