/*
 * Parses a <CreativeExtension> element generically, turning each child element into a VASTElement
 * tree of name, attribute map and content. parse walks the direct children, processNestedElement
 * captures one element's name and attributes, and getContent reads its body, recursing through
 * processNestedElement for nested children. After the loop, findLegacyProperties copies two known
 * child values into string fields, so those getters only return values once parse has run.
 */
package com.brightcove.iab.vast;

import android.util.Log;

import com.brightcove.iab.impl.XppBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreativeExtension extends XppBase {
    private static final String TAG = CreativeExtension.class.getSimpleName();

    /**
     * One entry per direct child, in document order; children with unrecognized names are kept
     * here too.
     */
    List<VASTElement> vastElementList = new ArrayList<>();

    String BrightcoveForeignKey;
    String WrapperIDs;

    public String getBrightcoveForeignKey() {
        return BrightcoveForeignKey;
    }

    public String getWrapperIDs() {
        return WrapperIDs;
    }

    public CreativeExtension(XmlPullParser xpp) {
        super(xpp);
    }

    public List<VASTElement> getVastElementList() {
        return vastElementList;
    }

    @Override
    protected void parse() throws XmlPullParserException {
        int token = getNextElementEvent();
        while (token == XmlPullParser.START_TAG) {
            vastElementList.add(processNestedElement());
            token = getNextElementEvent(); //only process start tags; other token events are handled by get content
        }
        // Must follow the loop because it reads the collected list.
        findLegacyProperties();
        finish(token, "CreativeExtension");
    }

    /**
     * Copies the known top-level elements into their dedicated fields.
     */
    private void findLegacyProperties() {
        for (VASTElement vastElement : vastElementList) {
            String vastElementName = vastElement.getName();
            switch (vastElementName) {
                case "BrightcoveForeignKey":
                    // Text content yields the text itself and nested content yields the list's
                    // toString; if the name repeats, the last element wins.
                    BrightcoveForeignKey = vastElement.getContent().toString();
                    break;
                case "WrapperIDs":
                    WrapperIDs = vastElement.getContent().toString();
                    break;
                default:
                    Log.w(TAG, "Did not recognize element name:" + vastElementName);
            }
        }
    }

    private VASTElement processNestedElement() throws XmlPullParserException {
        // Name and attributes are read first because getContent moves the parser off this start
        // tag.
        String name = xpp.getName();

        Map<String, String> properties = new HashMap<>();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attributeName = xpp.getAttributeName(i);
            String attributeValue = xpp.getAttributeValue(i);
            properties.put(attributeName, attributeValue);
        }

        Object content = getContent();

        VASTElement vastElement = new VASTElement(name, properties, content);
        return vastElement;
    }

    private Object getContent() throws XmlPullParserException {
        // An element with no text keeps this empty string as its content.
        Object content = "";

        // A read error ends the parse.
        int token = -1;
        try {
            token = xpp.next();
        } catch (IOException e) {
            throwException("Encountered an IO error when trying to obtain the next parsing event.", e);
        }
        if (token == XmlPullParser.TEXT) {
            // Whitespace-only text is ignored, so indentation leaves the content as "".
            if (!xpp.isWhitespace()) {
                content = xpp.getText();
            }
            token = getNextElementEvent();
        }

        // Child elements replace any text read before them: for <A>hi<B/></A> the content of A
        // becomes a one-item list holding B.
        if (token == XmlPullParser.START_TAG) {
            List<VASTElement> tagList = new ArrayList<>();
            while(token == XmlPullParser.START_TAG) {
                VASTElement tag = processNestedElement();
                tagList.add(tag);
                token = getNextElementEvent();
            }
            content = tagList;
        } else if (token == XmlPullParser.END_TAG) {
            // An element with no children, such as <A>x</A>, ends here and is closed with its own
            // name.
            String name = xpp.getName();
            finish(token, name);
        } else {
            // Any other event is only logged; the content gathered so far is still returned.
            Log.w(TAG, String.format("Unexpected values received. Event type = %s , Name = %s", token, xpp.getName()));
        }

        return content;


    }
}
