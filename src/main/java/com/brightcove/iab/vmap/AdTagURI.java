/*
 * Parses an AdTagURI element by reading its text content, keeping the raw string and, when it is
 * not empty, also a validated URI.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.net.URI;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class AdTagURI extends XppBase {

	@Getter private String text;
	@Getter private URI textAsUri;

	public AdTagURI(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws
	// @formatter:off
		XmlPullParserException
	// @formatter:on
	{
		int eventType = getNextTextEvent();
		text = getXppText();
		// Empty text leaves textAsUri null instead of being validated.
		textAsUri = text.isEmpty() ? null : validateUri("AdTagURI", text);
		finish(eventType, "AdTagURI");
	}
}
