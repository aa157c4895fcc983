/*
 * Robolectric tests that drive the developer identification screen inside an SMMMenuActivity
 * against a MockWebServer. The DevIdent subclass at the end records each identification call and
 * writes the chosen root into SelfcarePreferences, which the test then reads back. The first test
 * validates a root and a relative path, which sends one request and starts
 * SMMInvisibleMenuActivity with the parsed view. The other tests check that the cookie typed in
 * the advanced settings is sent after any CookieManager cookie, and that file mode reads a page
 * from the Downloads folder but refuses a path outside it.
 */
package com.ei.smm.controls.fragments.dev;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.bo.SpidView;

import java.io.File;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.ei.selfcare.AppTestSupport.click;
import static com.ei.selfcare.AppTestSupport.descendants;
import static com.ei.selfcare.AppTestSupport.dialogMessage;
import static com.ei.selfcare.AppTestSupport.findText;
import static com.ei.selfcare.AppTestSupport.idle;
import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screens as a developer build uses them: its own identification screen (a subclass of
 * SMMDevIdentFragment) calling a page of a chosen server, and the advanced settings' extra cookie sent by
 * SMMCookieOverrideInterceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest
{
	/**
	 * As a JUnit rule the server is started before each test and shut down after it, so each test
	 * gets its own port and its own queue of answers; server.url("/") is its root.
	 */
	@Rule
	public final MockWebServer server = new MockWebServer();

	@Test
	public void devIdentCallsThePageOfTheChosenServerOrItsOwnIdentification() throws Exception
	{
		// Reports a connected Wi-Fi network to any code that asks ConnectivityManager, so the page
		// call is not held back for lack of a network.
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		server.enqueue(new MockResponse().setBody("{\"returnCode\":0,\"view\":{\"title\":\"Lines\",\"layout\":\"holder_detail_default\",\"type\":\"DETAIL\"}}"));
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		// The fragment instance is returned typed by its class, and idle() runs the pending
		// main-looper work so that its items exist before they are filled in.
		DevIdent ident = activity.addOrReplaceSingleFragment(DevIdent.class, false);
		idle();

		// no auth: the page of the chosen root, opened in a new screen
		ident.rootUrlItem.setInputText(server.url("/").toString());
		ident.urlItem.setInputText("spid/home");
		click(findText(activity, activity.getString(R.string.common_action_validate)));
		// takeRequest blocks until the request reaches the server, so the assertion cannot run
		// before the call is sent.
		RecordedRequest request = server.takeRequest();
		assertEquals("/spid/home", request.getPath());
		// waitFor polls until the shadow reports a started intent, because the page arrives
		// asynchronously after the answer.
		Intent page = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(SMMInvisibleMenuActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Lines", ((SpidView) page.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());
		// The root is expected in the preferences under this key once validated, the value the
		// DevIdent override stored.
		assertEquals(server.url("/").toString(), SelfcarePreferences.getInstance().retrieveObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", (String) null));

		// auth with no custom identification URL: the app's own identification
		ident.useLoginItem.getWidget().setChecked(true);
		// With login checked and no custom identification URL, validation goes to callIDE instead
		// of sending a page request.
		ident.login.setInputText("dev");
		ident.password.setInputText("secret");
		click(findText(activity, activity.getString(R.string.common_action_validate)));
		// A null customUrl is concatenated as the text "null", which is why the single recorded
		// call reads "null dev secret".
		assertEquals("[null dev secret]", ident.calls.toString());
	}

	@Test
	public void advancedSettingsCookieGoesWithEachRequest() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		activity.addOrReplaceSingleFragment(DevIdent.class, false);
		idle();
		// The advanced button replaces the identification screen with SMMAdvancedConfigFragment in
		// the same activity.
		click(findText(activity, activity.getString(R.string.smm_devident_advanced)));
		assertTrue(activity.getCurrentDisplayedFragment() instanceof SMMAdvancedConfigFragment);
		List<EditText> inputs = new ArrayList<>();
		for (View v : descendants(activity.getCurrentDisplayedFragment().getView()))
		{
			if (v instanceof EditText)
			{
				inputs.add((EditText) v);
			}
		}
		inputs.get(0).setText("dev=1");
		// Validating stores the cookie and returns to DevIdent, as the next assertion checks.
		click(findText(activity, activity.getString(R.string.common_action_validate)));
		// back on the identification screen, whose view is rebuilt
		assertTrue(activity.getCurrentDisplayedFragment() instanceof DevIdent);

		// the client of the app's page calls
		OkHttpClient client = SpidApplication.getSpidApplication().getSpidWebservice(new SpidLink("spid/home", SpidLink.SpidLinkType.RELATIVE), null, null).getOkhttpClient();
		// One empty answer for each of the two calls below, consumed in order.
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse());
		// The first call goes out before CookieManager holds any cookie for the server, so its
		// Cookie header carries only "dev=1".
		client.newCall(new Request.Builder().url(server.url("/a")).build()).execute().close();
		// A cookie set for the server's root is picked up by the next call and placed before the
		// extra one, giving "session=42; dev=1".
		CookieManager.getInstance().setCookie(server.url("/").toString(), "session=42");
		client.newCall(new Request.Builder().url(server.url("/b")).build()).execute().close();
		// takeRequest returns requests in arrival order, so the first check is for /a and the
		// second for /b.
		assertEquals("dev=1", server.takeRequest().getHeader("Cookie"));
		assertEquals("session=42; dev=1", server.takeRequest().getHeader("Cookie"));
	}

	@Test
	public void fileModeServesThePageFromTheDownloadsFolder() throws Exception
	{
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		new File(downloads, "mock").mkdirs();
		Files.write(new File(downloads, "mock/home.json").toPath(),
				"{\"returnCode\":0,\"view\":{\"title\":\"Mocked\",\"layout\":\"holder_detail_default\",\"type\":\"DETAIL\"}}".getBytes("UTF-8"));
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		DevIdent ident = activity.addOrReplaceSingleFragment(DevIdent.class, false);
		idle();
		// Selects the FILE entry by its enum ordinal, which relies on the chooser listing the
		// prefixes in the same order as StringUrlPrefix.
		ident.callChooser.getWidget().setSelection(SMMDevIdentFragment.StringUrlPrefix.FILE.ordinal());
		idle();
		// In file mode the root field is hidden, because the path is read from the Downloads
		// folder instead of a server.
		assertFalse(ident.rootUrlItem.getWidget().isShown());

		ident.urlItem.setInputText("mock/home.json");
		click(findText(activity, activity.getString(R.string.common_action_validate)));
		Intent page = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("Mocked", ((SpidView) page.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());

		// a file outside the Downloads folder is refused
		ident.urlItem.setInputText("../home.json");
		// "../home.json" resolves to the parent of Downloads, so the file is refused with an error
		// dialog instead of being read.
		click(findText(activity, activity.getString(R.string.common_action_validate)));
		assertTrue(dialogMessage(activity).startsWith("Fail to retrieve mocked file."));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A developer build's identification screen: the root override of the app, its own identification call. */
	public static class DevIdent extends SMMDevIdentFragment
	{
		/**
		 * One entry per callIDE call, in call order, formatted as "url user password".
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		protected void callIDE(@Nullable String customUrl, @NonNull String username, @NonNull String password)
		{
			calls.add(customUrl + " " + username + " " + password);
		}

		@Override
		public void setRootUrl(String rootUrl)
		{
			// Stores the root through SelfcarePreferences' app-wide override rather than the
			// fragment's own storage.
			SelfcarePreferences.setOverrideRootUrl(rootUrl);
		}
	}
}
