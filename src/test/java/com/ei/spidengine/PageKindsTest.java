/*
 * Robolectric tests that start the app through AppTestSupport, log in and open pages served by its
 * SpidServer, checking what each page kind shows and what its links start. setUp creates the
 * AppTestSupport and registers an activity of another package with filters for tel, http, PDF
 * views and plain/text sends so that those intents can resolve; tearDown stops it. The helpers
 * poll through waitFor: row scrolls lists until a text shows, open taps it and starts the next
 * screen, nextIntent takes the next intent started from any activity, and find returns the first
 * view of a class. logInHome must run first in most tests, since it sets home.
 */
package com.ei.spidengine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ei.controls.activities.EIActivity;
import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.smm.views.widgets.ProductAmountView;
import com.ei.smm.views.widgets.bbcode.SMMBBTextView;
import com.ei.smm.views.widgets.bbcode.SMMTypefaceTextAppearanceSpan;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.controls.SpidActivity;

import spidserver.SpidServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kinds of page the server can send, and what their links do, from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PageKindsTest
{
	/**
	 * Created fresh in setUp for each test; app.server is the page server unless a test overrides
	 * the root, and stop() in tearDown ends it.
	 */
	private AppTestSupport app;
	/**
	 * Set by logInHome to the first screen started after login.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception
	{
		app = new AppTestSupport();
		// one outside app that views, dials, mails and browses
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Without an activity whose filters match, the dial, browse, PDF and mail intents fired by
		// the links would have nothing to resolve to.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Main");
		pm.addActivityIfNotPresent(viewer);
		pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, "tel", null));
		pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, "http", null));
		pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, null, "application/pdf"));
		pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_SEND, null, "plain/text"));
	}

	@After
	public void tearDown()
	{
		app.stop();
	}

	/**
	 * CATEGORY_DEFAULT is added because Android only matches implicit startActivity intents
	 * against filters that declare it; a null scheme or type leaves that part out.
	 */
	private static IntentFilter filter(String action, String scheme, String type) throws Exception
	{
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
		{
			f.addDataScheme(scheme);
		}
		if (type != null)
		{
			f.addDataType(type);
		}
		return f;
	}

	private void logInHome() throws Exception
	{
		// launch(null) starts the app's first screen, logIn fills the form and submits, and the
		// screen started after it becomes home.
		logIn(launch(null), "0612345678", "secret1");
		home = nextStarted();
		waitFor(() -> findText(home, "Bienvenue"));
	}

	/** The row showing this text, scrolling the page's list down until it shows. */
	private static TextView row(Activity page, String text) throws Exception
	{
		// On each poll where the text is missing, every RecyclerView is scrolled 100 px down and
		// null is returned so waitFor tries again; rows below the fold show after enough polls.
		return waitFor(() ->
		{
			TextView found = findText(page, text);
			if (found == null)
			{
				for (View v : descendants(page.getWindow().getDecorView()))
				{
					if (v instanceof RecyclerView)
					{
						v.scrollBy(0, 100);
					}
				}
			}
			return found;
		});
	}

	/** Taps the row and starts the screen it opens. */
	private static Activity open(Activity page, String text) throws Exception
	{
		// Taps the found row, then starts the activity of the next intent so the caller gets the
		// opened screen.
		click(row(page, text));
		return nextStarted();
	}

	private static Intent nextIntent() throws Exception
	{
		// Reads from the application's shadow, so intents started from any activity are seen; each
		// call consumes the intent it returns.
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static <T extends View> T find(Activity page, Class<T> type)
	{
		// The first match in the order descendants yields them wins; null means none is in the
		// window.
		for (View v : descendants(page.getWindow().getDecorView()))
		{
			if (type.isInstance(v))
			{
				return type.cast(v);
			}
		}
		return null;
	}

	@Test
	public void tabsShowTheInlineTabLoadTheLinkedOneAndRetryAFailedOne() throws Exception
	{
		// a copy of the stand-in's pages, so that the missing tab page can appear
		Path stubs = Files.createTempDirectory("stubs");
		// Files.walk lists each directory before its contents, so directories are created before
		// their files; the walk's root maps onto the existing temp directory, which
		// REPLACE_EXISTING lets the copy overwrite instead of failing.
		try (Stream<Path> all = Files.walk(Paths.get("stubs")))
		{
			for (Path p : (Iterable<Path>) all::iterator)
			{
				Files.copy(p, stubs.resolve(Paths.get("stubs").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Built on the copy, with the URL below formed from getPort(), so the port is read from
		// the server rather than fixed.
		SpidServer server = new SpidServer(0, stubs);
		// Sends the app's page calls to this server instead of app.server, so the file written
		// later is what the retry reads.
		SelfcarePreferences.setOverrideRootUrl("http://localhost:" + server.getPort() + "/");
		try
		{
			logInHome();
			Activity tabs = open(home, "Mes services (onglets)");
			assertNotNull(waitFor(() -> findText(tabs, "Forfait Confort 50 Go")));
			ViewPager pager = find(tabs, ViewPager.class);
			// Tab 1 is loaded through its link, unlike the inline first tab.
			pager.setCurrentItem(1);
			assertNotNull(waitFor(() -> findText(tabs, "Option internationale")));

			// Tab 2's page is missing from the copy, so its load fails and shows the retry button
			// with the network error.
			pager.setCurrentItem(2);
			TextView retry = waitFor(() -> findText(tabs, tabs.getString(R.string.common_retry)));
			assertNotNull(findText(tabs, tabs.getString(R.string.common_network_error)));
			// Writing the missing page before the retry lets the same tap succeed; the retry
			// button then disappears.
			Files.write(stubs.resolve("pages/spid/tab_missing.json"), ("{\"returnCode\":0,\"message\":\"\",\"view\":{\"title\":\"Indisponible\","
					+ "\"layout\":\"holder_list_default\",\"type\":\"LIST\",\"sections\":[{\"items\":[{\"layout\":\"item_generic_simple\","
					+ "\"outputs\":[{\"type\":\"LABEL\",\"position\":\"title\",\"value\":\"Onglet revenu\"}]}]}]}}").getBytes("UTF-8"));
			click(retry);
			assertNotNull(waitFor(() -> findText(tabs, "Onglet revenu")));
			assertNull(findText(tabs, tabs.getString(R.string.common_retry)));
		}
		finally
		{
			// reverseOrder sorts children before their parents, so each directory is empty by the
			// time it is deleted.
			server.stop();
			try (Stream<Path> all = Files.walk(stubs))
			{
				all.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	@org.robolectric.annotation.Config(application = AnalyticsApplication.class)
	public void tabsSendTheAnalyticsOfTheirSelectedFirstTab() throws Exception
	{
		logInHome();
		Activity tabs = open(home, "Mes services (onglets)");
		assertNotNull(waitFor(() -> findText(tabs, "Forfait Confort 50 Go")));
		// The tabs screen must be among the recorded screens, meaning its selected first tab's
		// tags were delivered with that activity.
		assertTrue(((AnalyticsApplication) RuntimeEnvironment.getApplication()).screens.contains(tabs));
	}

	/** The app, noting the screen of each set of analytics tags it is handed. */
	public static class AnalyticsApplication extends com.ei.selfcare.controls.application.TestSelfcareApplication
	{
		/**
		 * One entry per onAnalyticsReceived call; repeats are kept.
		 */
		final java.util.List<Activity> screens = new java.util.ArrayList<>();

		@Override
		public void onAnalyticsReceived(Activity activity, java.util.ArrayList<com.ei.spidengine.bo.page.SpidAnalytics> analytics, boolean fromLink)
		{
			screens.add(activity);
		}
	}

	@Test
	public void webViewPageLoadsItsRelativeUrlWithItsConfiguration() throws Exception
	{
		logInHome();
		Activity page = open(home, "Conditions en ligne (web)");
		WebView web = waitFor(() -> find(page, WebView.class));
		// The page's relative URL is resolved against app.server's port, and the page's
		// configuration turns on JavaScript and DOM storage.
		assertEquals("http://localhost:" + app.server.getPort() + "/cgu.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
	}

	@Test
	public void pageWithRefreshOnDisplayIsAskedAgainWhenItComesBack() throws Exception
	{
		logInHome();
		click(row(home, "Page rechargée à l'affichage"));
		Intent intent = nextIntent();
		// The activity is built by hand from the intent so that its lifecycle can be driven below;
		// setup() runs create, start and resume.
		ActivityController<? extends Activity> page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		waitFor(() -> findText(page.get(), "Page toujours à jour"));
		idle();
		// Nothing is started on first display, so the refresh happens only when the page comes
		// back.
		assertNull("not asked again on first display", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity other = open(page.get(), "Ouvrir une autre page puis revenir");
		// Replays leaving and returning: the page stops, the other screen is closed with Back, and
		// restart through resume triggers the new request.
		page.pause().stop();
		other.onBackPressed();
		assertTrue(other.isFinishing());
		page.restart().start().resume();
		Intent again = nextIntent();
		assertEquals("Rechargée à l'affichage", ((SpidView) again.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());

		// the page asked again takes the stale copy's place: Back from it shows the home page
		Activity reloaded = start(again);
		waitFor(() -> findText(reloaded, "Page toujours à jour"));
		// The old copy finishes once the reloaded page starts, so Back from the reloaded page
		// lands on home, as the next lines check.
		assertTrue("the stale copy is still below the page asked again", page.get().isFinishing());
		reloaded.onBackPressed();
		assertTrue(reloaded.isFinishing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void pdfAnswerIsSavedUnderMediaAndHandedToAViewer() throws Exception
	{
		logInHome();
		click(row(home, "Ma facture (PDF)"));
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content", view.getData().getScheme());
		// The PDF is handed out through a content URI on the app's own authority with a read
		// grant, so the viewer can open a private file.
		assertEquals("com.ei.selfcare", view.getData().getAuthority());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media/bill.pdf");
		// The saved bytes under files/media must match the served file exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/bill.pdf")), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void nativeLinksStartTheirIntentOrScreen() throws Exception
	{
		logInHome();
		Activity page = open(home, "Fonctions du téléphone");

		click(row(page, "Écrire au service client"));
		Intent mail = nextIntent();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "service.client@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		click(row(page, "Appeler le 3900"));
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:3900", dial.getDataString());

		click(row(page, "Ouvrir dans le navigateur"));
		// The expected URL keeps its own absolute host and port rather than being resolved against
		// app.server.
		assertEquals("http://localhost:8080/cgu.html", nextIntent().getDataString());

		click(row(page, "Réglages"));
		assertEquals(SelfcareSettingsActivity.class.getName(), nextIntent().getComponent().getClassName());

		click(row(page, "Écran d'identification"));
		Intent main = nextIntent();
		assertEquals(SelfcareIdentActivity.class.getName(), main.getComponent().getClassName());
		// This link opens the identification screen without the disconnect extra and keeps the
		// session.
		assertFalse(main.hasExtra(EIActivity.EXTRA_STARTED_AFTER_DISCONNECT));
		assertTrue(SelfcarePreferences.getInstance().isAuthenticated());

		click(row(page, "Se déconnecter"));
		Intent login = nextIntent();
		assertEquals(SelfcareIdentActivity.class.getName(), login.getComponent().getClassName());
		// Logging out opens the same screen with the disconnect extra set and clears the
		// authenticated state.
		assertTrue(login.getBooleanExtra(EIActivity.EXTRA_STARTED_AFTER_DISCONNECT, false));
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
	}

	@Test
	public void outputsRenderPricesAmountsAndBBCodeAndNumbersOpenTheDialer() throws Exception
	{
		logInHome();
		Activity conso = open(home, "Ma consommation (détail)");
		ProductAmountView amount = waitFor(() -> find(conso, ProductAmountView.class));
		// The price is split into its integer part "29" and the rest with the currency, ".99€".
		assertEquals("29", ((TextView) amount.findViewById(R.id.integer)).getText().toString());
		assertEquals(".99€", ((TextView) amount.findViewById(R.id.fractional)).getText().toString());

		Activity numbers = open(home, "Numéros utiles");
		assertNotNull(waitFor(() -> findText(numbers, "Service 0,35 €/min + prix d'un appel")));
		assertNotNull(findText(numbers, "Service 0,80 €/appel + prix d'un appel"));
		click(findText(numbers, "0 892 68 00 00"));
		// Tapping a number dials it with its spaces removed: "0 892 68 00 00" becomes
		// "tel:0892680000".
		assertEquals("tel:0892680000", nextIntent().getDataString());

		SMMBBTextView bb = new SMMBBTextView(conso, null);
		bb.setText("[em]Offre[/em] [alert]expirée[/alert]");
		Spanned text = (Spanned) bb.getText();
		assertEquals("Offre expirée", text.toString());
		// "Offre " takes 6 characters, so em covers 0 to 5 with a typeface span and alert covers 6
		// to 13 ("expirée") with the alert colour; the emphasised part gets no colour span.
		assertEquals(1, text.getSpans(0, 5, SMMTypefaceTextAppearanceSpan.class).length);
		ForegroundColorSpan[] colour = text.getSpans(6, 13, ForegroundColorSpan.class);
		assertEquals(conso.getResources().getColor(R.color.alert), colour[0].getForegroundColor());
		assertEquals(0, text.getSpans(0, 5, ForegroundColorSpan.class).length);
	}

	@Test
	public void pageAskedAfterTheSessionEndedGoesBackToTheLoginForm() throws Exception
	{
		logInHome();
		// Ending the server's sessions makes the next page call come back as unauthenticated,
		// which must lead to the login form.
		app.server.dropSessions();
		click(row(home, "Mes services (onglets)"));
		Intent login = nextIntent();
		assertEquals(SelfcareIdentActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
		Activity ident = start(login);
		assertNotNull(findText(ident, ident.getString(R.string.selfcare_action_connexion)));
		// The login screen shows the connect button and starts nothing further on its own.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
