/*
 * Checks that the web view fragment template hands a mailto link to another app instead of loading
 * it. A mail activity is registered with Robolectric's package manager, the page fragment is
 * added, and the link is given straight to its WebViewClient. The intent that is started must
 * carry the full link and resolve to the registered app.
 */
package com.ei.controls.fragments.templates;

import static com.ei.selfcare.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.ei.smm.controls.activities.SMMMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A caller's web page: the links it hands to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class EIWebViewFragmentTemplateTest
{
	@Test
	public void mailLinkOpensAMailAppWithItsAddressAndSubject() throws Exception
	{
		SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		// a mail app, with the filters mail apps declare
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
		pm.addActivityIfNotPresent(mailApp);
		IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
		sendTo.addCategory(Intent.CATEGORY_DEFAULT);
		sendTo.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mailApp, sendTo);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		pm.addIntentFilterForActivity(mailApp, send);

		Page page = activity.addOrReplaceSingleFragment(Page.class, false);
		idle();
		WebView web = page.getWebViewHolder();
		String link = "mailto:service.client@example.com?subject=Facture";
		// true means the client handled the link itself instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		// Robolectric records started activities, so the intent the template sent can be read back
		// here.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		// The whole link, subject query included, is expected as the intent's data.
		assertEquals(link, mail.getDataString());
		// resolveActivity is non-null only if the registered filters match the intent.
		assertNotNull(mail.resolveActivity(activity.getPackageManager()));
	}

	public static class Page extends EIWebViewFragmentTemplate
	{
		@Override
		protected int getErrorReloadLayoutId()
		{
			return NO_ERROR_LAYOUT;
		}
	}
}
