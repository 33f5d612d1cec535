/*
 * Parses a whole VMAP document from an XML string: the constructor builds a pull parser over the
 * text and keeps the text, and parse walks it from the start. parse requires the parser to be at
 * the start of the document and checks that the root element is VMAP and its version. It then
 * reads Extensions and any number of AdBreak elements until the end of the document.
 */
package com.brightcove.iab.vmap;

import android.util.Log;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class VMAP extends XppBase {

	private static final String TAG = VMAP.class.getSimpleName();

	@Getter private String version;
	@Getter private List<AdBreak> adBreakList = new ArrayList<>();
	@Getter private Extensions extensions;
	@Getter private final String vmapXml;

    /**
     * The parser is created from the string in the super call, which Java requires to come first;
     * vmapXml then keeps the raw text.
     */
    public VMAP(String vmapXml) throws XmlPullParserException {
		super(getParser(vmapXml));
		this.vmapXml = vmapXml;
	}

	@Override
	public final void parse() throws XmlPullParserException {
		// Verify if the document is in start state.
		if (xpp.getEventType() != XmlPullParser.START_DOCUMENT) {
			throwException("Document is not in start state.");
		}
		// Look for start tag.
		int eventType;
		if (XmlPullParser.START_TAG == (eventType = getNextElementEvent())) {
			String name = xpp.getName();
			if (!xpp.getName().equals("VMAP")) {
				throwException(String.format("Invalid <VMAP> document: did not start well.  Expected <VMAP>, found: <%s>.", name));
			}
		}
		else {
			throwException("Invalid <VMAP> document: did not start well.");
		}
		// Only the first attribute is read; any other attribute of VMAP is not examined.
		String attrName = xpp.getAttributeName(0);
		String value = xpp.getAttributeValue(0);
		if (!attrName.equals("version")) {
			processUnexpectedAttribute(attrName);
		} else {
			version = value;
			// Check to validate the version.
			if (!value.equals("1.0") && !value.equals("1.0.1")) {
				String errorMsg = String.format("Unexpected version: %s", value);
				Log.w(TAG, errorMsg);
				if (strict) {
					throwException(errorMsg);
				}
			}
		}
		while (XmlPullParser.END_DOCUMENT != (eventType = getNextElementEvent())) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				final String elementName = xpp.getName();
				if (elementName.equals("Extensions")) {
					extensions = getElement("Extensions", Extensions.class, extensions);
				} else if (elementName.equals("AdBreak")) {
					// 1:M
					processInlineElementList(elementName, AdBreak.class, adBreakList);
				}
				else {
					processUnexpectedElement(elementName);
				}
				break;
			// End tags seen here are handed to finish as the close of VMAP, and the loop keeps
			// reading until END_DOCUMENT.
			case XmlPullParser.END_TAG:
				finish(eventType, "VMAP");    // Process end of the VMAP element.
				break;
			default:
				throwException("Unsupported parsing event encountered.");
				break;
			}
		}
	}
}
