/*
 * Sends Spid links through SpidUtils to a MockWebServer that the app's root URL points at, from a
 * SMMInvisibleMenuActivity started on a minimal DETAIL page. Each test checks both the recorded
 * HTTP request and the activity started with the answered page. setUp redirects the root and
 * reports a connected Wi-Fi network before building the activity; tearDown stops the server. GET
 * links carry parameters in the query, POST sends a urlencoded form, and a parameter holding bytes
 * switches the request to multipart.
 */
package com.ei.spidengine.webservice;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links followed from a Spid page, as the app's services send them to a local server, and the page
 * that answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SpidWebserviceTest
{
	/**
	 * A minimal DETAIL page, used as the starting page and, sometimes with its title changed, as
	 * the server's reply.
	 */
	private static final String PAGE = "{\"returnCode\":0,\"view\":{\"title\":\"Lines\",\"layout\":\"holder_detail_default\",\"type\":\"DETAIL\"}}";

	private MockWebServer server;
	/**
	 * The starting activity, cast to SpidActivity wherever SpidUtils needs the caller or the
	 * listener.
	 */
	private Activity page;

	@Before
	public void setUp() throws Exception
	{
		server = new MockWebServer();
		server.start();
		// Every RELATIVE link resolves against this URL, so relative requests reach the mock
		// server.
		SelfcarePreferences.setOverrideRootUrl(server.url("/").toString());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMMInvisibleMenuActivity.class)
				.putExtra(SpidActivity.SPID_VIEW_EXTRA, JSONUtils.getEIGsonParser().fromJson(PAGE, SpidResponse.class).getView());
		page = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void relativeGetLinkOpensTheAnsweredPage() throws Exception
	{
		// Title swapped to Usage so the opened page can be told apart from the starting one.
		server.enqueue(new MockResponse().setBody(PAGE.replace("Lines", "Usage")));
		SpidLink link = new SpidLink("spid/conso", SpidLink.SpidLinkType.RELATIVE);
		link.setMethod(WebService.HTTP_METHOD.GET);

		// The given line parameter ends up in the query ahead of _media=AN, which is appended to
		// every request.
		SpidUtils.handleLinkClick(link, Arrays.asList(new RequestParameter("line", "0612")), (SpidActivity) page, null);

		RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("GET /spid/conso?line=0612&_media=AN HTTP/1.1", request.getRequestLine());
		// The Spid services send their protocol version as a header on the request.
		assertEquals("2.0.0", request.getHeader("X-Spid-Version"));
		// Polls until the shadow activity records a started activity; that intent carries both the
		// parsed view and the link it came from.
		Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
		assertEquals("Usage", ((SpidView) next.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());
		assertEquals("spid/conso", ((SpidLink) next.getSerializableExtra(SpidActivity.SPID_FROM_LINK_EXTRA)).getUrl());
	}

	@Test
	public void postSendsAFormAndAFilePartGoesMultipart() throws Exception
	{
		// Two replies, one per call; each opens a page, and those pages are checked only at the
		// end.
		server.enqueue(new MockResponse().setBody(PAGE));
		server.enqueue(new MockResponse().setBody(PAGE));
		SpidLink relative = new SpidLink("spid/form_result", SpidLink.SpidLinkType.RELATIVE);
		relative.setMethod(WebService.HTTP_METHOD.POST);
		// ABSOLUTE link: the full mock server URL is used as given, with no root prefix.
		SpidLink absolute = new SpidLink(server.url("/upload").toString(), SpidLink.SpidLinkType.ABSOLUTE);

		// The boolean parameter is sent as its text, false, and parameters keep the order in which
		// they were given.
		SpidUtils.callSpidWebService((SpidActivity) page, relative, Arrays.asList(new RequestParameter("name", "Ann"),
				new RequestParameter("dynamic_loading", false)), (SpidActivity) page, null, false);
		RecordedRequest form = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("POST /spid/form_result HTTP/1.1", form.getRequestLine());
		assertTrue(form.getHeader("Content-Type"), form.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("name=Ann&dynamic_loading=false&_media=AN", form.getBody().readUtf8());

		// The RequestParameter with a media type, bytes and a file name makes this request
		// multipart, although name alongside it is a plain value.
		SpidUtils.callSpidWebService((SpidActivity) page, absolute, Arrays.asList(new RequestParameter("name", "Ann"),
				new RequestParameter("scan", MediaType.parse("image/png"), new byte[] { 'P', 'N', 'G' }, "id.png")), (SpidActivity) page, null, false);
		RecordedRequest multipart = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("POST /upload HTTP/1.1", multipart.getRequestLine());
		assertTrue(multipart.getHeader("Content-Type"), multipart.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
		String body = multipart.getBody().readUtf8();
		// Each part carries a Content-Length header; the plain part has no Content-Type, while the
		// file part has its media type and filename.
		assertTrue(body, body.contains("name=\"name\"\r\nContent-Length: 3\r\n\r\nAnn\r\n"));
		assertTrue(body, body.contains("name=\"scan\"; filename=\"id.png\"\r\nContent-Type: image/png\r\nContent-Length: 3\r\n\r\nPNG\r\n"));
		assertTrue(body, body.contains("name=\"_media\""));
		// Each of the two calls started an activity with the Lines page; the shadow hands out the
		// started intents one after the other.
		for (int answer = 0; answer < 2; answer++)
		{
			assertEquals("Lines", ((SpidView) waitFor(() -> shadowOf(page).getNextStartedActivity()).getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());
		}
	}
}
