/*
 * Builds detail elements by hand inside a vertical LinearLayout added to the test activity and
 * checks what each one draws. The collapsible element animates its holder between zero and its
 * content height on taps. The web view element loads HTML with the settings it was given and calls
 * its inflate listener. Two card elements hide the parts given as null and update their views
 * after setters. WebLayoutInflater returns a frame holding a WebView with the content_WV id for
 * any layout asked.
 */
package com.ei.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.R;
import com.ei.selfcare.views.detailElement.SelfcareCardDetailElement;
import com.ei.selfcare.views.detailElement.SelfcareLoadingCardDetailElement;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Detail elements offered to callers: the collapsible one, the web view one, and the app's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailElementsTest
{

	@Test
	public void elementsFillTheirViewsAndTheCollapsibleOneToggles() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		// The page must be in the window so that measure and layout run when idle() is called.
		activity.addContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = LayoutInflater.from(activity);

		// collapsible: starts collapsed once measured, a tap expands it to its measured height
		EICollapsibleDetailElement collapsible = new EICollapsibleDetailElement("Options", "3", R.layout.item_detail_card, false);
		View view = collapsible.inflateAndFillView(inflater, page);
		ViewGroup holder = (ViewGroup) view.findViewById(R.id.holder_VG);
		// A 120-pixel child gives the collapsible holder a height to expand to.
		holder.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
		page.addView(view);
		idle();
		// After layout the holder is expected to be collapsed to height 0.
		assertEquals(0, holder.getHeight());
		view.performClick();
		// Advances the main looper by one second so the animation runs to its end before the
		// height is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(120, holder.getHeight());
		view.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, holder.getHeight());

		// web view: the html with the settings asked, then the inflate listener
		final List<View> inflated = new ArrayList<>();
		// The checks below expect JavaScript enabled and a default font size of 16 for an element
		// built with true.
		EIDetailWebView web = new EIDetailWebView("<p>Bonjour</p>", R.layout.item_detail_card, true);
		web.setOnInflateListener((element, v) -> inflated.add(v));
		// WebLayoutInflater supplies the content_WV web view that the element looks up.
		View webView = web.inflateAndFillView(new WebLayoutInflater(activity), page);
		WebView content = (WebView) webView.findViewById(R.id.content_WV);
		assertTrue(content.getSettings().getJavaScriptEnabled());
		assertEquals(16, content.getSettings().getDefaultFontSize());
		// Robolectric records the last loadDataWithBaseURL call, so the HTML and the mime type
		// passed can be read back.
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(content).getLastLoadDataWithBaseURL();
		assertEquals("<p>Bonjour</p>", loaded.data);
		assertEquals("text/html", loaded.mimeType);
		// The listener receives the same view that inflateAndFillView returned.
		assertSame(webView, inflated.get(0));

		// cards: the parts given show, the others are hidden; the action calls its listener
		final List<String> clicks = new ArrayList<>();
		// The null arguments are the parts expected to be hidden below; the lambda is the action
		// listener.
		SelfcareCardDetailElement card = new SelfcareCardDetailElement("Facture", null, "42,00 €", null, "Payer", v -> clicks.add("pay"), null, null);
		View cardView = card.inflateAndFillView(inflater, page);
		assertEquals(View.VISIBLE, cardView.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, cardView.findViewById(R.id.subtitle).getVisibility());
		assertEquals(View.GONE, cardView.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, cardView.findViewById(R.id.secondary).getVisibility());
		// Clicking the main action runs the lambda once.
		cardView.findViewById(R.id.main).performClick();
		assertEquals("[pay]", clicks.toString());
		card.setSubtitle("Mars");
		// Only the image view's visibility is asserted after this, not any loaded picture.
		card.setImage("http://localhost/none.png");
		assertEquals("Mars", ((TextView) cardView.findViewById(R.id.subtitle)).getText().toString());
		assertEquals(View.VISIBLE, cardView.findViewById(R.id.image).getVisibility());

		SelfcareLoadingCardDetailElement loading = new SelfcareLoadingCardDetailElement("Conso", null, null, "");
		View loadingView = loading.inflateAndFillView(inflater, page);
		assertEquals(View.GONE, loadingView.findViewById(R.id.subtitle).getVisibility());
		assertEquals(View.GONE, loadingView.findViewById(R.id.image).getVisibility());
		// Only a title is given, so subtitle and image are hidden; the loading card still exposes
		// its progress bar.
		assertNotNull(loading.getProgressBar());
	}

	/** A caller's layout holding the content_WV web view. */
	static class WebLayoutInflater extends LayoutInflater
	{
		WebLayoutInflater(Context context)
		{
			super(context);
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext)
		{
			return new WebLayoutInflater(newContext);
		}

		@Override
		public View inflate(int resource, ViewGroup root, boolean attachToRoot)
		{
			// Ignores resource, root and attachToRoot: every call returns a new, unattached
			// FrameLayout holding one WebView with the id content_WV.
			FrameLayout layout = new FrameLayout(getContext());
			WebView webView = new WebView(getContext());
			webView.setId(R.id.content_WV);
			layout.addView(webView);
			return layout;
		}
	}
}
