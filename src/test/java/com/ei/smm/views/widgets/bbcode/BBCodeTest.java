/*
 * Checks that BBCode strips every tag from its text, that em and alert become EMPHASIS and ALERT
 * spans with offsets into the stripped text, and that b yields no span.
 */
package com.ei.smm.views.widgets.bbcode;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBCodeTest
{
	@Test
	public void tagsAreRemovedAndEmphasisAndAlertBecomeSpansOfTheFinalText()
	{
		BBCode code = new BBCode("Call [em]now[/em], [alert]3 left[/alert] [b]x[/b]");
		assertEquals("Call now, 3 left x", code.getFinalText().toString());
		ArrayList<BBCode.BBSpan> spans = code.getFinalSpans();
		assertEquals(2, spans.size());
		assertEquals(BBCode.BBSpanType.EMPHASIS, spans.get(0).getType());
		// Offsets count in the stripped text with an exclusive end: "Call " is 5 characters so
		// "now" is 5 to 8, and "Call now, " is 10 so "3 left" is 10 to 16.
		assertEquals(5, spans.get(0).getStart());
		assertEquals(8, spans.get(0).getEnd());
		assertEquals(BBCode.BBSpanType.ALERT, spans.get(1).getType());
		assertEquals(10, spans.get(1).getStart());
		assertEquals(16, spans.get(1).getEnd());
	}
}
