package com.ei.selfcare.controls;

import android.app.Activity;

import com.ei.selfcare.AppTestSupport;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ei.selfcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private AppTestSupport app;

	@Before
	public void setUp() throws Exception
	{
		app = new AppTestSupport();
	}

	@After
	public void tearDown()
	{
		app.stop();
	}

	@Test
	public void goodLoginStoresTheUserInfosAndOpensTheHomePage() throws Exception
	{
		SelfcareIdentActivity ident = launch(null);
		logIn(ident, "0612345678", "secret1");
		Activity home = nextStarted();
		assertEquals(SMMHomeActivity.class, home.getClass());
		assertEquals("Jeanne Martin", SelfcarePreferences.getUserInfo().getUserName());
		assertNotNull(waitFor(() -> findText(home, "Bienvenue")));
	}
}
