/*
 * Parses a VASTAdData wrapper that may hold a single VAST child, which is parsed into vAST.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.VAST;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class VASTAdData extends XppBase {

	@Getter
	private VAST vAST;

	public VASTAdData(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws XmlPullParserException {
		// Without a child element vAST stays null, and a child other than VAST throws.
		if (getNextElementEvent() == XmlPullParser.START_TAG) {
			String elementName = xpp.getName();
            if (elementName.equals("VAST")) {
				vAST = getElement("VAST", VAST.class, vAST);
			}
			else {
				throwException(String.format("Unexpected element: <%s>", elementName), null);
			}
		}
		// The next element event after the VAST child is handed to finish as this element's
		// closing event.
		finish(getNextElementEvent(), "VASTAdData");
	}
}
