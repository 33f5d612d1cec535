/*
 * Shared child handling for ad kinds. parse(elementName) reads only the child the parser is
 * currently on and stores it in adSystem, error, impressionList, creatives or extensions. Any
 * other name raises an error. The lists start empty and are only appended to, so repeated
 * Impression elements accumulate.
 */
package com.brightcove.iab.vast;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Common advertisement metadata. */
public abstract class BaseAd extends XppBase {

    public String getAdSystem() {
        return adSystem;
    }

    public String getError() {
        return error;
    }

    public URI getErrorAsUri() {
        return errorAsUri;
    }

    public List<Impression> getImpressionList() {
        return impressionList;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    private String adSystem;
    private String error;
    private URI errorAsUri;
    private List<Impression> impressionList = new ArrayList<>();
    private List<Creative> creatives = new ArrayList<>();
    private Extensions extensions;

    public BaseAd(XmlPullParser xpp) {
        super(xpp);
    }
    /**
     * Handles only the child the parser is currently on. elementName names the caller in validation
     * messages.
     */
    protected void parse(final String elementName) throws XmlPullParserException {
        final String elName = xpp.getName();
        if (elName.equals("AdSystem")) {
            adSystem = getElement(elName, adSystem);
        } else if (elName.equals("Error")) {
            error = getElement(elName, error);
            // The error text is validated as soon as it is read, with the caller's elementName
            // rather than "Error" as the context.
            errorAsUri = validateUri(elementName, error);
        } else if (elName.equals("Impression")) {
            // Impression elements sit directly under the ad, so each one is appended inline.
            processInlineElementList("Impression", Impression.class, impressionList);
        } else if (elName.equals("Creatives")) {
            // Creatives is a wrapper whose Creative children are parsed into creatives.
            processWrappedElementList(elName, "Creative", Creative.class, creatives);
        } else if (elName.equals("Extensions")) {
            extensions = getElement(elName, Extensions.class, extensions);
        } else {
            throwException(String.format("Unexpected element enountered: <%s>", elName));
        }
    }
}
