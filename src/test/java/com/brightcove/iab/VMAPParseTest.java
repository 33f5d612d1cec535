/*
 * Builds a VMAP document out of strings and checks the object tree that VMAP.parse() produces from
 * it. The document has two ad breaks, each wrapping an inline VAST ad, and a stitched-stream
 * extension. The first test reads offsets, durations, tracking, clicks, companion and non-linear
 * creatives from the untouched text. The second test edits that same text with String.replace to
 * cover missing, listed and unreadable values. The third test damages it and expects
 * XmlPullParserException with a message that names the problem; each test constructs a VMAP and
 * calls parse() before it reads any getter.
 */
package com.brightcove.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.NonLinear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.VMAP;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class VMAPParseTest {

    /**
     * A single progressive MP4 media file; its width and height attributes are the ones
     * malformedDocumentsAreRejected strips to provoke the width and height errors.
     */
    private static final String MEDIA_FILE =
            "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\">"
            + "http://127.0.0.1/ad.mp4</MediaFile>";

    /**
     * The id is woven into the ad, creative and every URI path, so assertions can tell the
     * pre-roll from the mid-roll. The first creative is always a Linear with a 00:00:05 skip
     * offset, the tracking events start, firstQuartile and complete in that order, one
     * click-through and one click-tracking URI. extraCreatives is spliced in after that Linear, so
     * passing "" gives a single-creative ad.
     */
    private static String inlineAd(String id, String title, String duration, String extraCreatives) {
        return "<vmap:VASTAdData><VAST version=\"3.0\"><Ad id=\"" + id + "\" sequence=\"1\"><InLine>"
                + "<AdSystem>test</AdSystem><AdTitle>" + title + "</AdTitle>"
                + "<Impression id=\"imp\">http://127.0.0.1/impression/" + id + "</Impression>"
                + "<Creatives><Creative id=\"c-" + id + "\" AdID=\"ad-" + id + "\">"
                + "<Linear skipoffset=\"00:00:05\"><Duration>" + duration + "</Duration>"
                + "<TrackingEvents>"
                + "<Tracking event=\"start\">http://127.0.0.1/track/" + id + "/start</Tracking>"
                + "<Tracking event=\"firstQuartile\">http://127.0.0.1/track/" + id + "/q1</Tracking>"
                + "<Tracking event=\"complete\">http://127.0.0.1/track/" + id + "/complete</Tracking>"
                + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough id=\"ct\">http://127.0.0.1/landing/" + id + "</ClickThrough>"
                + "<ClickTracking>http://127.0.0.1/click/" + id + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + MEDIA_FILE + "</MediaFiles>"
                + "</Linear></Creative>" + extraCreatives + "</Creatives>"
                + "</InLine></Ad></VAST></vmap:VASTAdData>";
    }

    /**
     * Two more creatives for the pre-roll: a 300x250 companion with a static PNG resource, and a
     * 320x50 non-linear whose HTML sits in a CDATA section, so the parser has to hand the markup
     * back as text rather than as child elements.
     */
    private static final String COMPANION_AND_NON_LINEAR =
            "<Creative id=\"comp\"><CompanionAds><Companion width=\"300\" height=\"250\">"
            + "<StaticResource creativeType=\"image/png\">http://127.0.0.1/companion.png</StaticResource>"
            + "<CompanionClickThrough>http://127.0.0.1/companion-landing</CompanionClickThrough>"
            + "<CompanionClickTracking>http://127.0.0.1/companion-click</CompanionClickTracking>"
            + "</Companion></CompanionAds></Creative>"
            + "<Creative id=\"nl\"><NonLinearAds><NonLinear width=\"320\" height=\"50\">"
            + "<HTMLResource><![CDATA[<b>banner</b>]]></HTMLResource>"
            + "<NonLinearClickTracking>http://127.0.0.1/nl-click</NonLinearClickTracking>"
            + "</NonLinear></NonLinearAds></Creative>";

    /**
     * The pre-roll sits at "start" and runs 10 s; the mid-roll sits at one minute and runs 15.5 s.
     * The extension gives contentlength in seconds with three decimals. The other tests derive
     * their inputs from this string by exact substring replacement, so those substrings must stay
     * as written here.
     */
    static final String VMAP_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
            + "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">"
            + "<vmap:AdSource id=\"pre\">" + inlineAd("pre-1", "Preroll ad", "00:00:10",
                    COMPANION_AND_NON_LINEAR) + "</vmap:AdSource>"
            + "</vmap:AdBreak>"
            + "<vmap:AdBreak timeOffset=\"00:01:00.000\" breakType=\"linear\" breakId=\"midroll\">"
            + "<vmap:AdSource id=\"mid\">" + inlineAd("mid-1", "Midroll ad", "00:00:15.500", "")
            + "</vmap:AdSource>"
            + "</vmap:AdBreak>"
            + "<vmap:Extensions><uo:unicornOnce xmlns:uo=\"uo\" contenturi=\"http://127.0.0.1/stitched.m3u8\""
            + " contentlength=\"120.500\" payloadlength=\"146\"/></vmap:Extensions>"
            + "</vmap:VMAP>";

    @Test
    public void parsesBreaksAdsAndStitchedStream() throws Exception {
        VMAP vmap = new VMAP(VMAP_XML);
        vmap.parse();

        BrightcoveSSAI ssai = vmap.getExtensions().getBrightcoveSSAI();
        assertEquals("http://127.0.0.1/stitched.m3u8", ssai.getContentUri());
        // contentlength "120.500" seconds reads as position 120500 ms; payloadlength "146" reads
        // in microseconds, 146 × 1,000,000 = 146_000_000.
        assertEquals(120500, ssai.getContentlengthAsPosition());
        assertEquals(146_000_000L, ssai.getPayloadLengthUs());

        List<AdBreak> breaks = vmap.getAdBreakList();
        assertEquals(2, breaks.size());
        AdBreak pre = breaks.get(0);
        AdBreak mid = breaks.get(1);
        assertEquals("preroll", pre.getBreakId());
        // "start" maps to position 0 and "00:01:00.000" to 60000 ms.
        assertEquals(0, pre.getTimeOffsetAsPosition());
        assertEquals(60000, mid.getTimeOffsetAsPosition());
        // The break durations are the sums of their linear creatives; other creatives count as zero.
        assertEquals(3, pre.getCreativeInfoList().size());
        assertEquals(10000, pre.getDuration());
        // "00:00:15.500" keeps its fraction: 15 s plus 500 ms is 15500.
        assertEquals(15500, mid.getDuration());

        // The ad is reached through break, AdSource, VASTAdData, VAST, the first Ad and its
        // InLine, mirroring the nesting of the XML.
        InLine inLine = pre.getAdSource().getVASTAdData().getVAST().getAdList().get(0).getInLine();
        assertEquals("Preroll ad", inLine.getAdTitle());
        assertEquals("http://127.0.0.1/impression/pre-1",
                inLine.getImpressionList().get(0).getTextAsUri().toString());

        List<Creative> creatives = inLine.getCreatives();
        Linear linear = creatives.get(0).getLinear();
        // skipoffset "00:00:05" becomes 5000 ms.
        assertEquals(5000, linear.getSkipoffsetAsPosition());
        List<Tracking> tracking = linear.getTrackingEvents();
        assertEquals(3, tracking.size());
        // Index 1 is the second Tracking element, so the list keeps document order and the event
        // name "firstQuartile" maps onto the enum constant.
        assertEquals(Tracking.Type.FIRST_QUARTILE, tracking.get(1).getEventAsEnum());
        assertEquals("http://127.0.0.1/landing/pre-1",
                linear.getVideoClicks().getClickThrough().getTextAsUri().toString());
        assertEquals("ct", linear.getVideoClicks().getClickThrough().getId());
        assertEquals("http://127.0.0.1/click/pre-1",
                linear.getVideoClicks().getClickTrackingList().get(0).getTextAsUri().toString());

        // Indexes 1 and 2 are the companion and non-linear creatives, in the order they were
        // spliced after the linear one.
        Companion companion = creatives.get(1).getCompanionAds().getCompanionList().get(0);
        assertEquals("http://127.0.0.1/companion.png", companion.getStaticResource().getTextAsUri().toString());
        assertEquals("http://127.0.0.1/companion-click",
                companion.getCompanionClickTrackingList().get(0).getTextAsUri().toString());

        NonLinear nonLinear = creatives.get(2).getNonLinearAds().getNonLinearList().get(0);
        assertEquals("<b>banner</b>", nonLinear.getHtmlResource().getText());
        // The non-linear has only an HTML resource, and its static resource getter returns null
        // rather than an empty object.
        assertNull(nonLinear.getStaticResource());
        assertEquals(1, nonLinear.getNonLinearClickTrackingList().size());
    }

    @Test
    public void optionalListedAndUnreadableValues() throws Exception {
        // Four edits to the shared text: drop contentlength, give the pre-roll a comma-separated
        // breakType, replace the mid-roll offset with a word that is no time, and insert
        // AdParameters before the non-linear click tracking.
        VMAP vmap = new VMAP(VMAP_XML
                .replace(" contentlength=\"120.500\"", "")
                .replace("breakType=\"linear\" breakId=\"preroll\"", "breakType=\"linear,nonlinear\" breakId=\"preroll\"")
                .replace("timeOffset=\"00:01:00.000\"", "timeOffset=\"later\"")
                .replace("<NonLinearClickTracking>", "<AdParameters>id=7</AdParameters><NonLinearClickTracking>"));
        vmap.parse();

        // A missing contentlength reads as -1.
        assertEquals(-1, vmap.getExtensions().getBrightcoveSSAI().getContentlengthAsPosition());
        AdBreak pre = vmap.getAdBreakList().get(0);
        // The listed breakType "linear,nonlinear" still yields LINEAR.
        assertEquals(AdBreak.Type.LINEAR, pre.getTypeAsEnum());
        // The AdSource carries no templateType attribute, and templateType() returns null for it.
        assertNull(pre.getAdSource().templateType());
        // An unreadable offset is flagged, not taken for a pre-roll.
        assertEquals(-1, vmap.getAdBreakList().get(1).getTimeOffsetAsPosition());
        List<Creative> creatives = pre.getAdSource().getVASTAdData().getVAST().getAdList().get(0).getInLine().getCreatives();
        // The inserted AdParameters text comes back as written.
        assertEquals("id=7", creatives.get(2).getNonLinearAds().getNonLinearList().get(0).getAdParameters().getText());
    }

    @Test
    public void malformedDocumentsAreRejected() throws Exception {
        // A bare VAST root is refused outright.
        assertParseError("<VAST version=\"3.0\"/>", "Expected <VMAP>");
        // An unclosed element is named.
        assertParseError(VMAP_XML.replace("</vmap:AdBreak><vmap:Extensions>", "<vmap:Extensions>"), "expected: /vmap:AdBreak");
        // A media file's missing width and height are reported, each under its own name.
        assertParseError(VMAP_XML.replace(" width=\"1280\" height=\"720\"", ""), "width");
        // Width alone is not enough; the missing height is reported too.
        assertParseError(VMAP_XML.replace(" width=\"1280\" height=\"720\"", " width=\"1280\""), "height");
        // A document that ends inside an unexpected element.
        assertParseError(VMAP_XML.substring(0, VMAP_XML.indexOf("<vmap:AdSource id=\"mid\">")) + "<Foo><Bar>", "did not end properly");
    }

    /**
     * Passes only when parse throws XmlPullParserException with a message containing expected. A
     * successful parse fails and shows the input, and a mismatch shows the actual message; other
     * exceptions propagate.
     */
    private static void assertParseError(String xml, String expected) throws XmlPullParserException {
        try {
            new VMAP(xml).parse();
            fail("parsed: " + xml);
        } catch (XmlPullParserException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
