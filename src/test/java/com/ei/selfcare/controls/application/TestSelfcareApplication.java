package com.ei.selfcare.controls.application;

import com.ei.crypto.KeyProvider;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for every test, in one process; Android creates it once. Robolectric
 * uses this class (its Test&lt;ApplicationName&gt; convention) in place of SelfcareApplication, and it clears the
 * process-wide singletons that SelfcareApplication sets once per process (Picasso's, the preferences', the key cache), so that
 * each test starts as a new process would.
 */
public class TestSelfcareApplication extends SelfcareApplication
{
	@Override
	public void onCreate()
	{
		clear(Picasso.class, "singleton");
		clear(SelfcarePreferences.class, "spidsterPreferences");
		KeyProvider.clearCache();
		super.onCreate();
	}

	private static void clear(Class<?> type, String field)
	{
		try
		{
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
