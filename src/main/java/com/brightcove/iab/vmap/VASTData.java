/*
 * Parses a VASTData element whose only allowed child is a VAST document, kept in vAST for AdBreak
 * to read creatives from.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.VAST;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class VASTData extends XppBase {

	@Getter
	private VAST vAST;

	public VASTData(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws
	// @formatter:off
		XmlPullParserException
	// @formatter:on
	{
		// If no start tag follows, vAST is left null; any element other than VAST throws.
		if (getNextElementEvent() == XmlPullParser.START_TAG) {
			final String elementName = xpp.getName();
			if (elementName.equals("VAST")) {
				vAST = getElement("VAST", VAST.class, vAST);
			}
			else {
				throwException(String.format("Unexpected element: <%s>", elementName), null);
			}
		}
		// Reads one more element event and passes it to finish.
		finish(getNextElementEvent(), "VASTData");
	}
}
