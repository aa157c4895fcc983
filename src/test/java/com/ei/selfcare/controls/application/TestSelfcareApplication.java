package com.ei.selfcare.controls.application;

import android.support.v4.content.FileProvider;

import com.ei.crypto.KeyProvider;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric creates the application anew for every test, in one process; Android creates it once. Robolectric
 * uses this class (its Test&lt;ApplicationName&gt; convention) in place of SelfcareApplication, and it clears the
 * process-wide singletons that SelfcareApplication and its libraries set once per process (Picasso's, the
 * preferences', the key cache, FileProvider's roots), so that each test starts as a new process would.
 */
public class TestSelfcareApplication extends SelfcareApplication
{
	@Override
	public void onCreate()
	{
		clear(Picasso.class, "singleton");
		clear(SelfcarePreferences.class, "spidsterPreferences");
		KeyProvider.clearCache();
		((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
		super.onCreate();
	}

	private static void clear(Class<?> type, String field)
	{
		try
		{
			field(type, field).set(null, null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Class<?> type, String field)
	{
		try
		{
			return field(type, field).get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
