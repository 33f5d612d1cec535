package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class for reading the <code>&lt;VAST&gt;</code> document and the <code>&lt;Ad&gt;</code>
 * elements within it.  You must call <code>parseDocument()</code> at some point to fill in
 * the list of <code>&lt;Ad&gt;</code> elements.
 * 
 */
public class VAST extends XppBase {

    // The version of the VAST document, from the version attribute.
    private String version;
    public String getVersion() { return version; }

    private List<Ad> adList = new ArrayList<Ad>();
    public List<Ad> getAdList() { return adList; }

    public VAST(String xml) throws XmlPullParserException {
        super(getParser(xml));
    }

    public VAST(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * This must run while the parser is still at START_DOCUMENT, so it can succeed only once per
     * parser. The first element must be VAST, and nothing may follow its end tag.
     */
    public void parseDocument() throws XmlPullParserException {

        if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
            throwException("Document is not in start state.");
        }

        // First tag MUST be <VAST>
        if (getNextElementEvent() == XmlPullParser.START_TAG) {
            String name = xpp.getName();
            if (!xpp.getName().equals("VAST")) {
                throwException(String.format("Invalid <VAST> document: did not start well.  Expected <VAST>, found: <%s>.", name));
            }
        }
        else {
            throwException("Invalid <VAST> document: did not start well.");
        }

        // Process children and attributes.
        parse();

        // Last tag should be in end state.
        if (getNextElementEvent() != XmlPullParser.END_DOCUMENT) {
            throwException("Document is not in end state.");
        }

    }

    @Override
    protected final void parse() throws XmlPullParserException {

        // Process the <VAST> tag attribute
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String namespace = xpp.getAttributeNamespace(i);
            String name = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if (name.equals("version")) {
                version = value;
            } else {
                // Attributes from other namespaces are skipped silently. Only unknown ones in the
                // VAST element's own namespace are reported.
                String vastNamespace = xpp.getNamespace();
                if (vastNamespace.equals(namespace)) {
                    processUnexpectedAttribute(name);
                }
            }
        }

        // A missing version or one other than 3.0 is only logged, and parsing goes on.
        if (version == null) {
            logSpecViolation("The <VAST> version=3.0 attribute is missing.");
        }
        else if (!version.equals("3.0")) {
            logSpecViolation(String.format("This implementation does not support version %s.  Continuing anyway.", version));
        }

        // Process the ad(s)
        int event;
        for (event = getNextElementEvent(); event == XmlPullParser.START_TAG; event = getNextElementEvent()) {
            String name = xpp.getName();
            if (name.equals("Ad")) {
                // Each Ad is parsed fresh and added in document order.
                Ad ad = getElement("Ad", Ad.class, null);
                adList.add(ad);
            } else {
                processUnexpectedElement(name);
            }
        }
        finish(event, "VAST");
    }
}
