package com.brightcove.iab.impl;

import android.util.Log;

import com.brightcove.iab.common.Extension;
import com.brightcove.iab.util.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The base class used in parsing {@link com.brightcove.iab.vast.VAST} documents and subsequent elements.
 */
public abstract class XppBase {

    protected final static String TAG = XppBase.class.getSimpleName();

    /**
     * The strict mode flag which may be set to false to make the Xml parsing routines more
     * forgiving of parsing errors.
     */
    public static boolean strict = false;

    /**
     * Microseconds per hour: 3,600 seconds × 1,000,000.
     */
    protected static final long HOUR_IN_MICROSECONDS = 3600000000l;
    protected static final long MINUTE_IN_MICROSECONDS = 60000000l;
    protected static final long SECOND_IN_MICROSECONDS = 1000000l;
    protected static final long MILLIS_IN_MICROSECONDS = 1000l;

    /**
     * Returned by validatePosition when the value is not "#" followed by a readable number.
     */
    private static final long UNSUPPORTED_POSITION = -2;

    /**
     * Construct XPP parser for use in this class.
     *
     * @param xmlData the Xml text to use for initializing the Xml pull parser
     * @return new Xml pull parser initialized with the given Xml data
     * @throws XmlPullParserException if the parser cannot be initialized
     */
    protected static XmlPullParser getParser(String xmlData) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName return the name without its prefix, and element names
        // are compared in that form.
        factory.setNamespaceAware(true);
        XmlPullParser _result = factory.newPullParser();
        _result.setInput(new StringReader(xmlData));
        return _result;
    }

    /**
     * The implementing class must parse the XML into the inheriting class instance's
     * attributes.
     *
     * @throws XmlPullParserException if a parsing exception occurs
     */
    protected void parse() throws XmlPullParserException {
        // Subclasses override this to read their element. The base version always throws.
        throwException("Unsupported.", null);
    }

    /**
     * Throws an  XmlPullParserException using the given message.
     *
     * @param message the exception message
     * @throws XmlPullParserException if a parsing exception occurs
     */
    protected void throwException(String message) throws XmlPullParserException {
        throwException(message, null);
    }

    /**
     * Throws an  XmlPullParserException using the given message.
     *
     * @param attrName the name of the missing attribute
     * @throws XmlPullParserException if a parsing exception occurs
     */
    protected void throwRequiredAttributeException(String attrName) throws XmlPullParserException {
        throwException(String.format("Missing attribute: <%s>.", attrName));
    }

    /**
     * Throws an  XmlPullParserException using the given message.
     *
     * @param elementName the name of the missing element
     * @throws XmlPullParserException if a parsing exception occurs
     */
    protected void throwRequiredElementException(String elementName) throws XmlPullParserException {
        throwException(String.format("Missing element: <%s>.", elementName));
    }

    /**
     * Throws an  XmlPullParserException using the given message and, if not <code>null</code>, adds its stacktrace
     * information as appropriate.
     *
     * @param message the exception message
     * @param nested  the exception information to add to the thrown exception
     * @throws XmlPullParserException if a parsing exception occurs
     */
    protected void throwException(String message, Exception nested) throws XmlPullParserException {
        int eventType = xpp.getEventType();
        // Adds the name of the parser's current event type to the message. The exception also
        // carries the parser, and with it the position.
        final String specificMessage = String.format("%s  Event is: %s.", message, XmlPullParser.TYPES[eventType]);
        throw new XmlPullParserException(specificMessage, xpp, nested);
    }

    protected void checkRequiredAttributes(Map<String, String> attrValuesMap) throws XmlPullParserException {
        StringBuilder missingAttrs = new StringBuilder();
        List<String> missingAttrNameList = new ArrayList<>();
        // Any key mapped to null counts as missing. All missing names are reported together in one
        // comma-separated message, in the map's iteration order.
        for (String attrName : attrValuesMap.keySet()) {
            String attrValue = attrValuesMap.get(attrName);
            if (attrValue == null) {
                missingAttrNameList.add(attrName);
            }
        }
        for (String missingAttrName : missingAttrNameList) {
            if (missingAttrs.length() == 0) {
                missingAttrs.append(missingAttrName);
            } else {
                missingAttrs.append(", ").append(missingAttrName);
            }
        }
        if (missingAttrs.length() > 0) {
            throwException(String.format("Missing attributes: %s.", missingAttrs.toString()), null);
        }
    }

    /**
     * Returns <code>null</code>.  Override to return the element's non-namespace qualified name.
     *
     * @return <code>null</code>
     */
    protected String getElementName() {
        return null;
    }

    /**
     * Validates the END_TAG of the given element.  Throws an exception if the document does not
     * end properly.
     *
     * @param elementName the string name of the end tag expected to be parsed
     * @throws XmlPullParserException
     */
    protected void finish(String elementName) throws XmlPullParserException {

        // get the next event (should be END_TAG) and finish the simple element
        int eventType = getNextElementEvent();
        finish(eventType, elementName);
    }

    /**
     * Validates the given event as an END_TAG of the given element name.
     *
     * @param eventType   the parsing event type to validate
     * @param elementName the string name of the element expected to be parsed
     * @throws XmlPullParserException if the document does not end properly
     */
    protected void finish(int eventType, String elementName) throws XmlPullParserException {
        if (eventType != XmlPullParser.END_TAG) {
            throwException(String.format("Invalid <%s> element: did not end properly.", elementName), null);
        } else {
            String endName = xpp.getName();
            // Compares local names only, because the parser is namespace aware.
            if (!endName.equals(elementName)) {
                throwException(String.format("Invalid <%s> element: did not end properly.  Ends the \"%s\" element.", elementName, endName), null);
            }
        }
    }

    /**
     * Gets the text value of the given <code>element</code> name and validates its current value (
     * use the given <code>value</code> parameter).  Returns the text value of the element.
     *
     * @param elementName the string name of the element expected to be parsed
     * @param value       the value to check before parsing the XML
     * @return the parsed text, or <code>null</code> if the value was not <code>null</code>
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected String getElement(String elementName, Object value) throws XmlPullParserException {
        String _result = null;
        int eventType = -1;

        // A non-null value means the element was seen before. It may appear only once.
        if (value != null) {
            throwException(String.format("Only a single <%s> element is allowed.", elementName));
        } else {
            eventType = getNextTextEvent();
            _result = getXppText();
        }
        finish(eventType, elementName);
        return _result;
    }

    /**
     * Gets the parsed result object of the given <code>element</code> name.  The specified <code>elementClass</code>
     * must extend {@link XppBase} and must offer a public constructor which takes an {@link XmlPullParser} instance
     * as its single argument.
     *
     * @param elementName  the string name of the element expected to be parsed
     * @param elementClass the {@link XppBase} derivative used also to construct a new instance
     * @return the parsed element inheriting from {@link XppBase}
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected <T extends XppBase> T getElement(String elementName, Class<T> elementClass) throws XmlPullParserException {
        return getElement(elementName, elementClass, null);
    }

    /**
     * Gets the parsed result object of the given <code>element</code> name.  The specified <code>elementClass</code>
     * must extend {@link XppBase} and must offer a public constructor which takes an {@link XmlPullParser} instance
     * as its single argument.
     *
     * @param elementName  the string name of the element expected to be parsed
     * @param elementClass the {@link XppBase} derivative used also to construct a new instance
     * @param value        the value to check before parsing the XML
     * @return the parsed element inheriting from {@link XppBase}
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected <T extends XppBase> T getElement(String elementName, Class<T> elementClass, Object value) throws XmlPullParserException {
        T _result = null;

        // A non-null value means this element was already parsed, unless the value is an
        // Extension, of which several may appear.
        if (value != null && !(value instanceof Extension)) {
            throwException(String.format("The element <%s> already has a value.", elementName));
        }
        try {
            // The element class must have a public constructor taking an XmlPullParser. The child
            // shares this parser, so its parse() advances the same position this instance reads
            // from.
            Constructor<T> constructor = elementClass.getConstructor(XmlPullParser.class);
            _result = constructor.newInstance(xpp);
        } catch (Exception e) {
            throwException(String.format("Failed to get element <%s> due to a reflection error while creating the element object.", elementName), e);
        }
        // Not reached with a null result, because throwException always throws.
        _result.parse();
        return _result;
    }

    /**
     * Gets the parsed result object of the given <code>element</code> name, validating
     * correctness against the given element union.
     * <p/>
     * The specified <code>elementClass</code>
     * must extend {@link XppBase} and must offer a public constructor which takes an {@link XmlPullParser} instance
     * as its single argument.
     *
     * @param unionName    the name of the group of elements representing a union
     * @param elementName  the string name of the element expected to be parsed
     * @param elementClass the {@link XppBase} derivative used also to construct a new instance
     * @return the parsed element inheriting from {@link XppBase}
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected <T extends XppBase> T getElementUnion(String unionName, String elementName, Class<T> elementClass) throws XmlPullParserException {
        validateChoices(unionName, elementName);
        return getElement(elementName, elementClass);
    }

    /**
     * Get the next parsing event that should be an element's start or end tag.  If there is a
     * non-whitespace text event, throws an exception.
     *
     * @return the next parsing event
     * @throws XmlPullParserException
     */
    protected int getNextElementEvent() throws XmlPullParserException {
        int eventType = -1;
        // Replays the event already read by processInlineElementList once and then clears the
        // flag. Otherwise the parser moves on.
        if (hasEventAlready) {
            eventType = xpp.getEventType();
            hasEventAlready = false;
        } else {
            try {
                while (true) {
                    eventType = xpp.next();
                    if (eventType == XmlPullParser.TEXT) {
                        // Whitespace between tags is skipped. Any other text where a tag is
                        // expected is an error, even when strict is false.
                        if (!xpp.isWhitespace()) {
                            throwException(String.format("Unexpected TEXT event encountered: %s", xpp.getPositionDescription()));
                        }
                        continue;
                    }
                    break;
                }
            } catch (IOException e) {
                throwException("Encountered an IO error when trying to obtain the next parsing event.", e);
            } catch (Exception e) {
                throwException("Encountered an unexpected exception trying to obtain the next parsing event.", e);
            }
        }
        return eventType;
    }

    /**
     * Looks to the next event (START_ELEMENT, END_TAG, etc.).  If
     * it is a CDSect, TEXT, or other literal (not a tag) event
     * type, then it obtains the text contained in the element.
     * <p/>
     * Returns this element's Xml text content (as the default) attached to {@link #getXppText()}.
     *
     * @return the event type (not the obtained text data event type) after obtaining the text event
     * @throws XmlPullParserException
     */
    protected int getNextTextEvent() throws XmlPullParserException {
        int eventType = -1;
        StringBuilder tempXppText = new StringBuilder();

        try {
            // nextToken is used instead of next so that CDATA sections and entity references come
            // back as separate tokens. They are joined here into one text value.
            eventType = xpp.nextToken();
            while (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT || eventType == XmlPullParser.ENTITY_REF) {
                switch (eventType) {
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                        tempXppText.append(xpp.getText());
                        break;
                    case XmlPullParser.ENTITY_REF:
                    default:
                        String entityName = xpp.getName();
                        String entityText = xpp.getText();
                        // When the parser gives no replacement text for an entity, its name is
                        // appended instead.
                        if (entityText == null || entityText.isEmpty()) {
                            tempXppText.append(entityName);
                        }
                        else {
                            tempXppText.append(entityText);
                        }
                        break;
                }
                eventType = xpp.nextToken();
            }
        } catch (IOException e) {
            throwException("Encountered an IO error when trying to obtain the next parsing event.", e);
        } catch (Exception e) {
            throwException("Encountered an unexpected exception trying to obtain the next parsing event.", e);
        } finally {
            // Runs even when reading fails, so getXppText always reflects the text gathered up to
            // that point. The text is trimmed, so an empty element gives "".
            textBuffer = tempXppText.toString().trim();
        }
        // The returned event is the one after the text. Callers pass it to finish, which expects
        // the element's END_TAG.
        return eventType;
    }

    /**
     * Retrieves this element's Xml text content.
     *
     * @return this element's Xml text content
     */
    protected String getXppText() {
        return textBuffer;
    }

    /**
     * Logs the given <code>warning</code> text at the <em>warning</em> (w) level with a special text prefix.
     *
     * @param warning the validation error to record as a warning
     */
    protected void logSpecViolation(String warning) {
        // Violations are logged only when strict is true. With the default false, nothing is
        // written.
        if (strict) {
            Log.w(TAG,
                String.format("A VAST (3.0, IAB document: vast3_draft.xsd) spec violation occurred: %s for %s",
                    warning,
                    xpp.getPositionDescription()
                ));
        }
    }

    /**
     * The implementing class must be inlined and contain a {@link java.util.List} in which
     * the implementing class places the constructed element.
     * <p/>
     * On entry, the calling instance must be parsing the first of possibly-many elements of the given <code>elementName</code>
     * (not including namespace prefix).  This will verify the start tag of the element of the given <code>elementName</code>
     * and delegate the parsing of the element to the given <code>elementClass</code> instance implementing class.  Each
     * constructed element wraps the contents of the Xml document element of the given <code>elementName</code>.
     * <p/>
     * Upon return, the given <code>elementList</code> is populated with the constructed elements and the calling instance is
     * positioned on the next START_TAG of another (as first of several possible) element of the given <code>elementName</code>.
     * This allows the calling element, which must receive several of a single-type elements, to continue
     * iterating over the parsing events.
     *
     * @param wrapperElementName      the string name of the item element expected to be parsed, one or more of which are present
     * @param itemElementClass        the {@link XppBase} derivative used to construct instances parsing the element
     * @param wrappedElementList      the list in which to insert the constructed wrapped element list items
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected <T extends XppBase> void processInlineElementList(String wrapperElementName, Class<T> itemElementClass, List<T> wrappedElementList) throws XmlPullParserException {
        int eventType = xpp.getEventType();
        // Keeps parsing while the current event is a start tag with the item name. Each item's
        // parse leaves the parser at its end tag, so the next element event is the following
        // sibling or the parent's end tag.
        while (eventType == XmlPullParser.START_TAG && xpp.getName().equals(wrapperElementName)) {
            wrappedElementList.add(getElement(wrapperElementName, itemElementClass));
            eventType = getNextElementEvent();
        }
        // Flags the event just read, which ended the run of items, so the caller's next
        // getNextElementEvent returns it instead of advancing past it.
        hasEventAlready = true;
    }

    /**
     * The implementing class must be wrapped in a container element and contain a {@link java.util.List} in which
     * the implementing class places the constructed element.  The element group must be wrapped in a
     * <strong>wrapperElementName</strong> element.
     * <p/>
     * On entry, the calling instance must have already parsed the START_TAG of the container (e.g. <wrapper>) and be positioned on the
     * START_TAG of the first of possibly-many elements of the given <code>elementName</code> (not including namespace
     * prefix).  This will verify the start tag of the element of the given <code>elementName</code>
     * and delegate the parsing of the element to the given <code>elementClass</code> instance implementing class.  Each
     * constructed element wraps the contents of the Xml document element of the given <code>elementName</code>.
     * <p/>
     * Upon return, the given <code>elementList</code> is populated with the constructed elements, the END_TAG of the given <code>wrapperElementName</code>
     * is parsed, and the calling instance is positioned on the next START_TAG of another element (e.g. a different container
     * may follow).
     *
     * @param wrapperElementName      the wrapper element name
     * @param itemElementName         the string name of the item element expected to be parsed, one or more of which are present
     * @param itemElementClass        the {@link XppBase} derivative used to construct instances parsing the element of type
     *                                <code>itemClass</code>
     * @param wrappedElementList      the list in which to insert the constructed wrapped element list items
     * @throws XmlPullParserException if the document does not end properly or parsing fails
     */
    protected <T extends XppBase> void processWrappedElementList(String wrapperElementName, String itemElementName, Class<T> itemElementClass, List<T> wrappedElementList) throws XmlPullParserException {
        // If the wrapper is empty, the first event is its END_TAG. Nothing is added, and that tag
        // has already been consumed, so finish is not called.
        int eventType = getNextElementEvent();
        if (eventType == XmlPullParser.START_TAG && xpp.getName().equals(itemElementName)) {
            processInlineElementList(itemElementName, itemElementClass, wrappedElementList);
            finish(wrapperElementName);
        } else if (eventType == XmlPullParser.START_TAG && !xpp.getName().equals(itemElementName)) {
            throwException(String.format("Expected <%s> elements.", itemElementName));
        }
    }

    /**
     * Set by processInlineElementList so that the event it read past the list is replayed once.
     */
    private boolean hasEventAlready = false;
    private Map<String, Map<String, Boolean>> unionMaps = new HashMap<String, Map<String, Boolean>>();

    protected final XmlPullParser xpp;
    private String textBuffer;
    protected final List<String> attributeNameList = new ArrayList<String>();
    protected final List<String> requiredAttributeNameList = new ArrayList<String>();

    /**
     * Creates the element bound to the given Xml pull parser.
     *
     * @param xpp the Xml pull parser used to read the element
     */
    protected XppBase(XmlPullParser xpp) {
        this.xpp = xpp;
    }

    protected void registerUnionElements(String unionName, String... elementNames) {
        Map<String, Boolean> unionNameMap = unionMaps.get(unionName);
        if (unionNameMap == null) {
            unionNameMap = new HashMap<String, Boolean>();
            unionMaps.put(unionName, unionNameMap);
        }
        for (String elementName : elementNames) {
            // Every listed name starts as not chosen. Calling this again for the same union adds
            // names to the existing map.
            unionNameMap.put(elementName, false);
        }
    }

    protected void validateChoices(String unionName, String elementName) throws XmlPullParserException {
        Map<String, Boolean> unionNameMap = unionMaps.get(unionName);
        if (unionNameMap == null) {
            throwException(String.format("Element <%s> is not part of a registered union.", elementName));
        }
        // Any entry already set to true means one member of the union was chosen. Only one choice
        // is allowed per union.
        for (String key : unionNameMap.keySet()) {
            if (unionNameMap.get(key)) {
                throwException(String.format("A choice has already been made for: <%s> while attempting to choose <%s>.", key, elementName));
            }
        }
        // Marks the chosen name. Later calls for any member of this union will then fail.
        unionNameMap.put(elementName, true);
    }

    protected int validateInt(String elementName, String fieldName, String text, boolean required, int defaultValue) throws XmlPullParserException {
        int result = -1;
        String errorFormat = "The %s item '%s' in element <%s> is not a valid integer: %s.";
        try {
            // Required text that is null or unreadable throws. For optional text, null gives
            // defaultValue, while unreadable text is logged and gives -1. For example, "abc" gives
            // -1 whatever the default.
            result = Integer.parseInt(text);
        } catch (Exception e) {
            if (required) {
                throwException(String.format(errorFormat, "required", fieldName, elementName, text));
            } else {
                if (text != null) {
                    logSpecViolation(String.format(errorFormat, "optional", fieldName, elementName, text));
                } else {
                    result = defaultValue;
                }
            }
        }
        return result;
    }

    protected <T> T verifyNotNullOrDefault(T normalValue, T defaultValue) {
        // The default is checked even when normalValue is non-null.
        Utils.requireNonNull(defaultValue);
        if (normalValue != null) {
            return normalValue;
        }
        return defaultValue;
    }

    protected int validateInt(String elementName, String fieldName, String text, boolean required) throws XmlPullParserException {
        return validateInt(elementName, fieldName, text, required, -1);
    }

    protected int validateDuration(String elementName, String fieldName, String text) throws XmlPullParserException {
        long microsecondDuration = validateDurationUs(elementName, fieldName, text);
        // Converts microseconds to milliseconds by integer division. For example, 3,723,000,000
        // becomes 3,723,000. The -1 of unreadable text stays -1.
        return microsecondDuration == -1 ? -1 : (int) (microsecondDuration /  MILLIS_IN_MICROSECONDS);
    }

    protected long validateDurationUs(String elementName, String fieldName, String text) throws XmlPullParserException {
        // Patterns are tried in order, and the first match wins. The first is exactly HH:MM:SS.
        // The second adds exactly three fraction digits. The third accepts any number of fraction
        // digits and logs a violation. The fourth accepts HH:MM:SS followed by any trailing text,
        // which is ignored, and logs a violation. The last is a percentage up to 100. For
        // example, "01:02:03" gives 3,723,000,000 microseconds.
        Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
        Matcher matcher;
        long _result = -1l;

        // allow either an absolute value or a percentage
        matcher = pattern.matcher(text);
        if (matcher.matches()) {
            _result = parseThreePartDuration(matcher);
        } else {
            pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})");
            matcher = pattern.matcher(text);
            if (matcher.matches()) {
                _result = parseFourPartDuration( matcher);
            } else {
                pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d+)");
                matcher = pattern.matcher(text);
                if (matcher.matches()) {
                    _result = parseFourPartDuration(matcher);
                    logSpecViolation(String.format("Invalid but accepted duration format found for <%s>, item: '%s' with value: %s.", elementName, fieldName, text));
                } else {
                    pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
                    matcher = pattern.matcher(text);
                    if (matcher.lookingAt()) {
                        _result = parseThreePartDuration(matcher);
                        logSpecViolation(String.format("Invalid but accepted duration format found for <%s>, item: '%s' with value: %s.", elementName, fieldName, text));
                    } else {
                        pattern = Pattern.compile("(\\d{1,2}|100)%");
                        matcher = pattern.matcher(text);
                        if (matcher.matches()) {
                            // A percentage is returned as the plain number, not in microseconds.
                            // For example, "25%" gives 25.
                            _result = Long.parseLong(matcher.group(1));
                        }
                    }
                }
            }
        }

        // -1 marks text that no pattern accepted. It is always logged, and it throws only when
        // strict is true. "00:00:00" gives 0, not -1.
        if (_result == -1) {
            String message = String.format("Invalid (unreadable format) duration found for <%s>, item: '%s' with value: %s.", elementName, fieldName, text);
            Log.w(TAG, message);
            if (strict) {
                throwException(message);
            }
        }
        return _result;
    }

    protected long validatePosition(String positionValue) {
        long _result = UNSUPPORTED_POSITION;

        // Needs "#" followed by at least one character. For example, "#3" gives 3, while null,
        // "#", "3" and "#x" all give UNSUPPORTED_POSITION.
        if (positionValue != null && positionValue.length() > 1 && positionValue.startsWith("#")) {
            String positionNumberSubstring = positionValue.substring(1);
            try {
                _result = Long.parseLong(positionNumberSubstring);
            } catch (NumberFormatException e) {
                // keep the unsupported position
            }
        }

        return _result;
    }

    private long parseThreePartDuration(Matcher matcher) {
        long _result = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS
            + Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS
            + Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;
        return _result;
    }

    private long parseFourPartDuration(Matcher matcher) {
        long _result = Long.parseLong(matcher.group(1)) * HOUR_IN_MICROSECONDS
            + Long.parseLong(matcher.group(2)) * MINUTE_IN_MICROSECONDS
            + Long.parseLong(matcher.group(3)) * SECOND_IN_MICROSECONDS;

        // The fraction digits are read as a decimal fraction of a second. For example,
        // "00:00:01.25" gives 1,000,000 + 0.25 × 1,000,000 = 1,250,000 microseconds.
        String microsDecimalString = "0." + matcher.group(4);  // fractional seconds part
        try {
            double microsDecimal = Double.parseDouble(microsDecimalString);
            // The compound assignment narrows the double sum back to long, dropping any part below
            // one microsecond.
            _result += microsDecimal * SECOND_IN_MICROSECONDS;
        } catch (NumberFormatException e) {
            // do not update _result
            Log.w(TAG, "Error parsing double:" + microsDecimalString);
        }
        return _result;
    }

    protected void validateType(String elementName, Enum enumValue) {
        // Matches by constant name, so an enum without an UNSUPPORTED constant never logs here.
        if (enumValue.name().equals("UNSUPPORTED")) {
            logSpecViolation(String.format("Element <%s> contains an invalid element union.", elementName));
        }
    }

    protected void validateType(String elementName, Enum enumValue, String elementValue) {
        if (enumValue.name().equals("UNSUPPORTED")) {
            logSpecViolation(String.format("Element <%s> contains an invalid type literal: %s.", elementName, elementValue));
        }
    }

    protected URI validateUri(String elementName, String uriValue) {
        URI _result = null;
        try {
            // Unreadable text, including null, is logged as a violation and gives a null result
            // instead of an exception.
            _result = new URI(uriValue);
        } catch (Exception e) {
            String message = "Element <%s> contains invalid URI text: %s.  The error is: %s";
            logSpecViolation(String.format(message, elementName, uriValue, e.getMessage()));
        }
        return _result;
    }

    private void processFieldValue(String fieldDescription, String fieldName, Object fieldValue) throws XmlPullParserException {
        try {
            Field field = this.getClass().getDeclaredField(fieldName);
            // Reflection finds only fields declared on the runtime subclass itself. A field that
            // is already non-null is an error, and a null fieldValue leaves the field unset.
            Object currentValue = field.get(this);
            if (currentValue != null) {
                throwException(String.format("The attribute or element \"%s\" is already set.  Current value: %s.  This value: %s.", fieldDescription, currentValue, fieldValue), null);
            } else if (fieldValue != null) {
                field.set(this, fieldValue);
            }
        } catch (Exception e) {
            throwException(String.format("The field binding the attribute or element \"%s\" cannot be accessed or set.", fieldDescription), e);
        }
    }

    /**
     * When strict is false, the attribute is only logged and parsing continues.
     */
    protected void processUnexpectedAttribute(String attributeName) throws XmlPullParserException {
        String message = String.format("Unexpected attribute name encountered: %s.", attributeName);
        Log.w(TAG, message);
        if (strict) {
            throwException(message);
        }
    }

    protected void processUnexpectedElement(String elementName) throws XmlPullParserException {
        String message = String.format("Unexpected element encountered: %s.", elementName);
        Log.w(TAG, message);
        if (strict) {
            throwException(message);
        }

        // continue on in the XML, processing the current element (maybe contains a nested unsupported
        // element tree)

        int eventType = -1;
        // When strict is false, events are read until an END_TAG with this element's name, or the
        // end of the document. Errors while reading are logged, and reading goes on, unless the
        // error left the parser where it was, as it would then repeat forever.
        while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.END_TAG || !elementName.equals(xpp.getName()))) {
            int line = xpp.getLineNumber();
            int column = xpp.getColumnNumber();
            try {
                eventType = getNextElementEvent();
            } catch (XmlPullParserException e) {
                // absorb
                Log.w(TAG, "Error while processing Unexpected element.", e);
                if (xpp.getLineNumber() == line && xpp.getColumnNumber() == column) {
                    throw e;
                }
            }
        }
    }

}
