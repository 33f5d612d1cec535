package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RequestParameters is a list of Parameter objects.
 */
public class RequestParameters extends XppBase {

    private List<Parameter> parameterList = new ArrayList<>();

    /**
     * Gets all of the parameters.
     * @return a list of parameters.
     */
    public List<Parameter> getParameterList() {
        return parameterList;
    }

    public RequestParameters(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Parsing is not supported for this element; always throws.
     * @throws XmlPullParserException
     */
    @Override
    protected final void parse() throws XmlPullParserException {
        String xppName = xpp.getName();
        // The message names whatever tag the parser is currently on.
        String message = String.format("Unsupported <Extensions> element: <%s>.", xppName);
        // parse reads no attributes or children before throwing, so this element never yields
        // data.
        throwException(message, /* cause = */ null);
    }
}
