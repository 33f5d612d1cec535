/*
 * Parses one VMAP AdBreak element from a pull parser, reading its attributes first and then its
 * AdSource, TrackingEvents and Extensions children. After the children are read it resolves the
 * break type, turns timeOffset into microseconds with an OffsetType, and walks the embedded VAST
 * ads to build one CreativeInfo per creative. The creative durations are then summed into duration
 * and durationUs. The setters let a caller later rebase timeOffsetUs onto real stream times.
 */
package com.brightcove.iab.vmap;

import android.util.Log;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.CreativeInfo;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.VAST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class AdBreak extends XppBase {

	private static final String TAG = AdBreak.class.getSimpleName();
	private static final String TIME_OFFSET_ATTR = "timeOffset";
	private static final String BREAK_TYPE_ATTR = "breakType";
	private static final String BREAK_ID_ATTR = "breakId";
	private static final String REPEAT_AFTER_ATTR = "repeatAfter";
	private static final String ID_ATTR = "id";
	/**
	 * Negative codes that offset validation can return; getErrorMessage turns them into log text.
	 */
	private static final long UNSUPPORTED = -1;
	private static final long UNSUPPORTED_POSITION = -2;
	/**
	 * Millisecond counterpart of POST_ROLL_TIME_OFFSET_US, returned by getTimeOffsetAsPosition for
	 * end-of-content breaks.
	 */
	public static final int POST_ROLL_TIME_OFFSET = Integer.MAX_VALUE - 1;
	public static final long POST_ROLL_TIME_OFFSET_US = Long.MAX_VALUE;

	public enum OffsetType {
		UNSUPPORTED,
		TIME,
		POSITION
	}

	public enum Type {
		UNSUPPORTED,
		LINEAR,
		NONLINEAR,
		DISPLAY
	}

	@Getter private String timeOffset;
	/**
	 * Holds microseconds from the start, POST_ROLL_TIME_OFFSET_US for end breaks, or a negative
	 * error code when validation failed outside strict mode.
	 */
	@Getter private long timeOffsetUs;
	@Getter private String breakType;
	@Getter private String breakId;
	@Getter private String repeatAfter;
	@Getter private AdSource adSource;
	@Getter private TrackingEvents trackingEvents;
	@Getter private Extensions extensions;
	@Getter private List<CreativeInfo> creativeInfoList = new ArrayList<>();
	@Getter private int duration;
	@Getter private int durationUs;
	/**
	 * Stays UNSUPPORTED until parse classifies the offset; POSITION marks values written with "#".
	 */
	@Getter private OffsetType offsetType = OffsetType.UNSUPPORTED;

	public AdBreak(XmlPullParser xpp) {
		super(xpp);
		// Registers the known attribute names and marks timeOffset and breakType as required for
		// the base class checks.
		attributeNameList.addAll(Arrays.asList(TIME_OFFSET_ATTR, BREAK_TYPE_ATTR, BREAK_ID_ATTR, REPEAT_AFTER_ATTR));
		requiredAttributeNameList.addAll(Arrays.asList(TIME_OFFSET_ATTR, BREAK_TYPE_ATTR));
	}

	@Override
	protected final void parse() throws
	// @formatter:off
		XmlPullParserException
	// @formatter:on
	{
		// Iterate on the attributes.
		String attrName;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			attrName = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			switch (attrName) {
			case TIME_OFFSET_ATTR:
				timeOffset = value;
				break;
			case BREAK_TYPE_ATTR:
				breakType = value;
				break;
			case BREAK_ID_ATTR:
			// "breakId" and "id" fill the same field, so when both appear the one later in
			// attribute order wins.
			case ID_ATTR:
				breakId = value;
				break;
			case REPEAT_AFTER_ATTR:
				repeatAfter = value;
				break;
			default:
				processUnexpectedAttribute(attrName);
				break;
			}
		}
		// Only the two required attributes go into the map passed to checkRequiredAttributes, and
		// a missing one is present with a null value.
		Map<String, String> attrMap = new HashMap<>();
		attrMap.put(TIME_OFFSET_ATTR, timeOffset);
		attrMap.put(BREAK_TYPE_ATTR, breakType);
		// Check required attributes.
		checkRequiredAttributes(attrMap);
		// Iterate on the children.
		int eventType;
		// Reads children until the next event is not a start tag; that event is kept and passed to
		// finish at the end.
		while (XmlPullParser.START_TAG == (eventType = getNextElementEvent())) {
			String elementName = xpp.getName();
			switch (elementName) {
			case "AdSource":
				adSource = getElement(elementName, AdSource.class, adSource);
				break;
			case "TrackingEvents":
				trackingEvents = getElement(elementName, TrackingEvents.class, trackingEvents);
				break;
			case "Extensions":
				extensions = getElement(elementName, Extensions.class, extensions);
				break;
			default:
				processUnexpectedElement(elementName);
				break;
			}
		}
		// The match is case-insensitive, so "linear" gives LINEAR, and a list such as
		// "linear,nonlinear" gives its first type. A name outside Type makes valueOf throw
		// IllegalArgumentException.
		validateType("AdBreak", getTypeAsEnum(), breakType);
		// Validate time offset.
		timeOffsetUs = validateTimeOffsetUs();
		// Must run after the child loop because it reads adSource, and before the sums below
		// because they read creativeInfoList.
		processCreatives();
		for (CreativeInfo creativeInfo : creativeInfoList) {
			duration += creativeInfo.getDuration();
			durationUs += creativeInfo.getDurationUs();
		}
		finish(eventType, "AdBreak");
	}

	public Type getTypeAsEnum() {
		return Type.valueOf(breakType.split(",")[0].trim().toUpperCase(Locale.US));
	}

	private long validateTimeOffsetUs() throws XmlPullParserException {
		long offsetTime;
		// "start" and "0%" map to 0 and "end" and "100%" map to POST_ROLL_TIME_OFFSET_US. A value starting
		// with "#" uses position notation, and anything else is read as a duration.
		if (timeOffset.equals("start") || timeOffset.equals("0%")) {
			offsetTime = 0;
			offsetType = OffsetType.TIME;
		} else if (timeOffset.equals("end") || timeOffset.equals("100%")) {
			offsetTime = POST_ROLL_TIME_OFFSET_US;
			offsetType = OffsetType.TIME;
		}
		else if (timeOffset.startsWith("#")) {
			offsetTime = validatePosition(timeOffset);
			offsetType = OffsetType.POSITION;
		}
		else {
			// The keyword checks above are exact and case-sensitive, so "Start" or "END" fall
			// through to duration parsing here.
			offsetTime = validateDurationUs("AdBreak", TIME_OFFSET_ATTR, timeOffset);
			offsetType = OffsetType.TIME;
		}
		// A negative result throws only when strict is set; otherwise it is logged and the
		// negative code is returned and stored.
		if (offsetTime < 0) {
			String msg = String.format("Invalid '%s' value: %s.  %s", TIME_OFFSET_ATTR, timeOffset, getErrorMessage(offsetTime));
			Log.w(TAG, msg);
			if (strict) {
				throwException(msg);
			}
		}
		return offsetTime;
	}

	private static String getErrorMessage(long errorCode) {
		String retValue;
		if (errorCode == UNSUPPORTED) {
			retValue = "tbd";
		} else if (errorCode == UNSUPPORTED_POSITION) {
			retValue = "Position notation is not supported yet.";
		}
		else {
			retValue = "Unknown error code " + errorCode;
		}
		return retValue;
	}

	/**
	 * Converts microseconds to milliseconds, so 5,000,000 becomes 5000. The post-roll marker maps
	 * to POST_ROLL_TIME_OFFSET and a negative error code maps to -1.
	 */
	public int getTimeOffsetAsPosition() {
		int retValue;
		// Checked before the division because Long.MAX_VALUE divided down still does not fit in an
		// int, so the cast would lose the marker.
		if (timeOffsetUs == POST_ROLL_TIME_OFFSET_US)
			retValue = POST_ROLL_TIME_OFFSET;
		else if (timeOffsetUs < 0)
			retValue = -1;
		else
			retValue = (int) (timeOffsetUs / MILLIS_IN_MICROSECONDS);
		return retValue;
	}

	@Deprecated
	public void setEndPosition(int endPosition) {
		// Only end breaks are updated: the post-roll marker is replaced by endPosition, in
		// milliseconds, times MILLIS_IN_MICROSECONDS, and other offsets are left as they are.
		if (timeOffset.equals("end") || timeOffset.equals("100%"))
			timeOffsetUs = endPosition * MILLIS_IN_MICROSECONDS;
	}

	@Deprecated
	public void setStartPosition(int startPosition) {
		// Shifts every offset except the start and end keywords by startPosition, so duration and
		// position offsets become relative to that start; each call adds again, so two calls shift
		// the offset twice.
		if (!(timeOffset.equals("start") || timeOffset.equals("0%") || timeOffset.equals("end") || timeOffset.equals("100%")))
			timeOffsetUs += startPosition * MILLIS_IN_MICROSECONDS;
	}

	public void setTimeOffsetAsPosition(int timeOffsetPosition) {
		// Overwrites the offset whatever timeOffset said, including the post-roll marker;
		// offsetType is not changed.
		timeOffsetUs = timeOffsetPosition * MILLIS_IN_MICROSECONDS;
	}

	private void processCreatives() {
		AdSource adSource = getAdSource();
		if (adSource != null) {
			VAST vast = null;
			VASTData vastData = adSource.getVASTData();
			// VASTData takes precedence, and VASTAdData is only consulted when no VASTData child
			// was parsed.
			if (vastData != null) {
				vast = vastData.getVAST();
			} else {
				VASTAdData vastAdData = adSource.getVASTAdData();
				if (vastAdData != null) {
					vast = vastAdData.getVAST();
				}
			}
			if (vast != null) {
				for (Ad ad : vast.getAdList()) {
					InLine inLine = ad.getInLine();
					// Ads without an InLine element contribute nothing.
					if (inLine != null) {
						for (Creative creative : inLine.getCreatives()) {
							// Creatives without a Linear element still get a CreativeInfo, with
							// duration 0.
							long duration = 0;
							Linear linear = creative.getLinear();
							if (linear != null) {
								duration = linear.getDurationUs();
							}
							CreativeInfo creativeInfo = new CreativeInfo(creative.getId(), creative.getAdId(), duration);
							creativeInfoList.add(creativeInfo);
						}
					}
				}
			}
		}
	}
}
