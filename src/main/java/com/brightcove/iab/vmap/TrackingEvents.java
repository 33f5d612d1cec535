/*
 * Collects the Tracking children of a TrackingEvents element into one list in document order; any
 * other child goes to processUnexpectedElement.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class TrackingEvents extends XppBase {

	@Getter
	private List<Tracking> trackingEvents = new ArrayList<>();

	public TrackingEvents(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws
	// @formatter:off
		XmlPullParserException
	// @formatter:on
	{
		// Iterate on the children.
		int eventType;
		// The loop stops at the first event that is not a start tag, and that event is passed to
		// finish.
		while (XmlPullParser.START_TAG == (eventType = getNextElementEvent())) {
			final String elementName = xpp.getName();
			switch (elementName) {
			case "Tracking":  // 1:N
				processInlineElementList(elementName, Tracking.class, trackingEvents);
				break;
			default:
				processUnexpectedElement(elementName);
				break;
			}
		}
		finish(eventType, "TrackingEvents");
	}
}
