/*
 * Parses a Tracking element, which must carry exactly one attribute, named event; its value is
 * stored and no child content is read.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class Tracking extends XppBase {

	@Getter
	private String event;

	public Tracking(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws XmlPullParserException {
		// An extra attribute, or a single attribute with another name, throws.
		if (xpp.getAttributeCount() == 1 && xpp.getAttributeName(0).equals("event")) {
			event = xpp.getAttributeValue(0);
		} else {
			throwException("There must be one, and only one attribute: \"event\".", null);
		}
		finish("Tracking");
	}
}
