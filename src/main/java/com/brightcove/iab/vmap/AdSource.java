/*
 * Parses a VMAP AdSource element: its id, allowMultipleAds, followRedirects and templateType
 * attributes, then an ad child kept in the field for its kind. Attributes are stored as raw
 * strings and converted by the accessor methods when asked, and getType reports which kind of ad
 * data was parsed.
 */
package com.brightcove.iab.vmap;

import com.brightcove.iab.impl.XppBase;

import java.util.Locale;

import lombok.Getter;
import lombok.experimental.Accessors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Accessors(prefix = "")
public class AdSource extends XppBase {

	public enum Type {
		UNSUPPORTED,
		VAST_DATA,
		AD_TAG_URI, 
		CUSTOM_AD_DATA
	}

	public enum TemplateType {
		VAST, 
		VAST1, 
		VAST2, 
		VAST3;
		
		/**
		 * Returns the compatible minor version number, i.e. 1, 2, 3 or 0.
		 */
		String getVersion(TemplateType templateType) {
			// Looks at the argument's name, not at this constant, and returns "0" when it has no
			// trailing digit, so VAST gives "0" and VAST2 gives "2".
			String minorVersion = "0";
			String[] minorVersions = { "1", "2", "3" };
			for (String version : minorVersions) {
				if (templateType.name().endsWith(version)) {
					minorVersion = version;
					break;
				}
			}
			return minorVersion;
		}
	}
	
	@Getter private String id;
	@Getter private String allowMultipleAds;
	@Getter private String followRedirects;
	@Getter private String templateType;
    @Getter private VASTData vASTData;
    @Getter private VASTAdData vASTAdData;
    @Getter private AdTagURI adTagURI;
    @Getter private CustomAdData customAdData;

	public AdSource(XmlPullParser xpp) {
		super(xpp);
	}

	@Override
	protected final void parse() throws XmlPullParserException {
		// Iterate on the attributes.
		String attrName;
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			attrName = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);
			if (attrName.equals("id")) {
				id = value;
			}
			else if (attrName.equals("allowMultipleAds")) {
				allowMultipleAds = value;
			}
			else if (attrName.equals("followRedirects")) {
				followRedirects = value;
			}
			else if (attrName.equals("templateType")) {
				templateType = value;
			}
			else {
				processUnexpectedAttribute(attrName);
			}
		}
		// The id attribute is the only one enforced here.
		if (id == null) {
			throwException("Missing attribute: 'id'", null);
		}
		// Groups VASTData, AdTagURI and CustomAdData under the union name "ad" used by the
		// getElementUnion calls below.
		registerUnionElements("ad", "VASTData", "AdTagURI", "CustomAdData");
		// Iterate on the children.
		int eventType;
		while (XmlPullParser.START_TAG == (eventType = getNextElementEvent())) {
			String elementName = xpp.getName();
			if (elementName.equals("VASTData")) {
				vASTData = getElementUnion("ad", "VASTData", VASTData.class);
			}
			else if (elementName.equals("VASTAdData")) {
				vASTAdData = getElementUnion("ad", "VASTAdData", VASTAdData.class);
			} else if (elementName.equals("AdTagURI")) {
				adTagURI = getElementUnion("ad", "AdTagURI", AdTagURI.class);
			} else if (elementName.equals("CustomAdData")) {
				customAdData = getElementUnion("ad", "CustomAdData", CustomAdData.class);
			}
			else {
				processUnexpectedElement(elementName);
			}
		}
		validateType("AdSource", getType());
		// The loop leaves the parser on the event that ended it, so finish receives that current
		// event.
		finish(xpp.getEventType(), "AdSource");
	}

	public Type getType() {
		// Checks VASTData, then AdTagURI, then CustomAdData and returns the first present, so a
		// source with only VASTAdData reports UNSUPPORTED.
		Type retValue = Type.UNSUPPORTED;
		if (vASTData != null) {
			retValue = Type.VAST_DATA;
		}
		else if (adTagURI != null) {
			retValue = Type.AD_TAG_URI;
		}
		else if (customAdData != null) {
			retValue = Type.CUSTOM_AD_DATA;
		}
		return retValue;
	}

	public boolean allowMultipleAds() {
		// parseBoolean gives true only for "true" in any letter case, so an absent attribute reads
		// as false.
		return Boolean.parseBoolean(allowMultipleAds);
	}
	
	public boolean followRedirects() {
		return Boolean.parseBoolean(followRedirects);
	}
	
	public TemplateType templateType() {
		// The match is case-insensitive, and an absent attribute gives null. A name outside
		// TemplateType makes valueOf throw IllegalArgumentException.
		return templateType == null ? null : TemplateType.valueOf(templateType.toUpperCase(Locale.US));
	}
}
