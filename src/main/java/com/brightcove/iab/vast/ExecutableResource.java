/*
 * Reads the apiFramework and type attributes of an executable resource, then hands the element
 * body to BaseResource parsing.
 */
package com.brightcove.iab.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Executable creative resource with optional apiFramework and type attributes.
 */
public class ExecutableResource extends BaseResource {
    /**
     * Also serves as the element name, so renaming the class changes the name getElementName
     * reports.
     */
    public static final String TAG = ExecutableResource.class.getSimpleName();

    private String apiFramework;

    private String type;

    public ExecutableResource(XmlPullParser xpp) {
        super(xpp);
    }

    public String getApiFramework() {
        return apiFramework;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    @Override
    protected final void parse() throws XmlPullParserException {

        // Attributes are read before super.parse() because XmlPullParser reports them only while
        // positioned on the start tag.
        for (int i= 0 ; i < xpp.getAttributeCount() ; i++) {
            String name= xpp.getAttributeName(i);
            String value= xpp.getAttributeValue(i);
            switch (name) {
                case "apiFramework":
                    apiFramework= value;
                    break;
                case "type":
                    type= value;
                    break;
                default:
                    // Any other attribute leaves both fields unchanged.
                    processUnexpectedAttribute(name);
                    break;
            }
        }

        super.parse();

    }
}
