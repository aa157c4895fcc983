/*
 * Drives Mocker.mockMainServiceCall on a started SMMMenuActivity, with a Spid web service for a
 * relative link. It checks two outcomes: an asset file that exists becomes the started page, and a
 * missing one surfaces as an error dialog.
 */
package com.ei.webservice;

import android.content.Intent;

import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.dialogMessage;
import static com.ei.selfcare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mocker: a screen's main call answered after a while by a file of assets/mock/ instead of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MockerTest
{

	@Test
	public void mockedMainCallOpensThePageOfTheAssetFile() throws Exception
	{
		final SMMMenuActivity activity = Robolectric.buildActivity(SMMMenuActivity.class).setup().get();
		SpidLink link = new SpidLink("spid/home", SpidLink.SpidLinkType.RELATIVE);

		WebService service = SpidApplication.getSpidApplication().getSpidWebservice(link, null, activity);
		Mocker.mockMainServiceCall(activity, 35, service, "page.json");
		// The mocked service is registered as the activity's main web service before any answer
		// comes.
		assertSame(service, activity.getMainWebService());
		// Waits for the started activity; its intent carries the view parsed from page.json, whose
		// title is Mocked.
		Intent page = waitFor(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals("Mocked", ((SpidView) page.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());

		// no such file: the main call's error
		Mocker.mockMainServiceCall(activity, 35, SpidApplication.getSpidApplication().getSpidWebservice(link, null, activity), "none.json");
		// Polls until a dialog showing a message appears, which is how the main call's error
		// reaches the user here.
		assertNotNull(waitFor(() -> dialogMessage(activity)));
	}
}
