/*
 * Parses a CustomAdData element by keeping its text content as a string, without the URI
 * validation AdTagURI applies.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class CustomAdData extends XppBase {

	@Getter
	private String uri;

	public CustomAdData(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws XmlPullParserException {
		// The event after the text is passed to finish.
		int eventType = getNextTextEvent();
		uri = getXppText();
		finish(eventType, "CustomAdData");
	}
}
