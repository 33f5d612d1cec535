/*
 * Parses an Ad element: the id and sequence attributes, then at most one child, which must be
 * InLine or Wrapper. Once the child is read, the derived type is validated, sequence is converted
 * to an int, and finish closes the element. getType works out its answer from the stored children
 * on every call instead of caching it.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The top-level VAST Ad entity. */
public class Ad extends XppBase {

    public enum Type { UNSUPPORTED, IN_LINE, WRAPPER }

    public String getId() {
        return id;
    }

    public String getSequence() {
        return sequence;
    }

    public int getSequenceAsInt() {
        return sequenceAsInt;
    }

    public InLine getInLine() {
        return inLine;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    private String id;
    private String sequence;
    private int sequenceAsInt;
    private InLine inLine;
    private Wrapper wrapper;

    public Ad(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    protected final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attName = xpp.getAttributeName(i);
            final String attValue = xpp.getAttributeValue(i);
            if (attName.equals("id")) {
                id = attValue;
            } else if (attName.equals("sequence")) {
                sequence = attValue;
            } else {
                // Any attribute other than id or sequence is handed to processUnexpectedAttribute.
                processUnexpectedAttribute(attName);
            }
        }
        // A single check, not a loop: only the first child element is examined here.
        if (getNextElementEvent() == XmlPullParser.START_TAG) {
            final String elName = xpp.getName();
            if (elName.equals("InLine")) {
                inLine = getElement("InLine", InLine.class, inLine);
            } else if (elName.equals("Wrapper")) {
                wrapper = getElement("Wrapper", Wrapper.class, wrapper);
            } else {
                // A first child other than InLine or Wrapper raises an error.
                throwException(String.format("Unexpected element: <%s>", elName));
            }
        }
        // Runs after the child is read so that getType reflects it; with no child the type passed
        // in is UNSUPPORTED.
        validateType("Ad", getType());
        // Runs after the attribute loop, so sequence holds its final value, which is null when the
        // attribute is absent.
        sequenceAsInt = validateInt("Ad", "sequence", sequence, false, -1);
        finish("Ad");
    }

    /**
     * InLine is checked first, but parse stores at most one of the two children.
     */
    public Type getType() {
        Type type = Type.UNSUPPORTED;
        if (inLine != null) {
            type = Type.IN_LINE;
        } else if (wrapper != null) {
            type = Type.WRAPPER;
        }
        return type;
    }
}
