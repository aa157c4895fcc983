/*
 * Sets up process-wide crash reporting and holds the global UI-block, locale and current-activity
 * state for the app. onCreate stores the singleton first. Only when getLogcrashURL is non-null
 * does it configure ACRA with an OkHttp sender, tagging custom data, an uncaught-exception handler
 * and, optionally, an ANR watchdog. It then creates the cookie sync manager, caches the locale and
 * empties the download provider directory. The static getters read fields that onCreate, blockUI
 * and freeUI set, so before onCreate getApplication returns null and getLocale falls back to the
 * device default.
 */
package com.ei;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.CookieSyncManager;

import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.webservice.WebService;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.io.File;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.EIOkHttpPostSender;
import org.xml.sax.InputSource;

@ReportsCrashes(
	customReportContent =
	{
		ReportField.ANDROID_VERSION,
		ReportField.APP_VERSION_CODE,
		ReportField.APP_VERSION_NAME,
		ReportField.AVAILABLE_MEM_SIZE,
		ReportField.BRAND,
		ReportField.BUILD,
		ReportField.CRASH_CONFIGURATION,
		ReportField.CUSTOM_DATA,
		ReportField.DEVICE_FEATURES,
		ReportField.DEVICE_ID,
		ReportField.DISPLAY,
		ReportField.DUMPSYS_MEMINFO,
		ReportField.ENVIRONMENT,
		ReportField.FILE_PATH,
		ReportField.INITIAL_CONFIGURATION,
		ReportField.INSTALLATION_ID,
		ReportField.IS_SILENT,
		ReportField.PACKAGE_NAME,
		ReportField.PHONE_MODEL,
		ReportField.PRODUCT,
		ReportField.RADIOLOG,
		ReportField.REPORT_ID,
		ReportField.SETTINGS_SECURE,
		ReportField.SETTINGS_SYSTEM,
		ReportField.SHARED_PREFERENCES,
		ReportField.STACK_TRACE,
		ReportField.THREAD_DETAILS,
		ReportField.TOTAL_MEM_SIZE,
		ReportField.USER_APP_START_DATE,
		ReportField.USER_CRASH_DATE
	},
	mode = ReportingInteractionMode.SILENT,
	formKey = ""
)
public abstract class EIApplication extends Application
{
	private static EIApplication eiApplication;
	protected EIUncaughtExceptionHandler eiUncaughtExceptionHandler = null;
	// Static, so one block flag and its owning object are shared by every activity; blockUI sets
	// both and freeUI clears both.
	private static boolean uiBlocked = false;
	private static Object uiBlockedObject = null;
	private static Locale locale = null;
	private EIActivity currentActivity;

	public static EIApplication getApplication( )
	{
		return eiApplication;
	}

	public static Context getResourcesContext( )
	{
		return eiApplication;
	}

	public static boolean isUiBlocked( )
	{
		return uiBlocked;
	}

	public static Object getUiBlockedObject( )
	{
		return uiBlockedObject;
	}

	// Overwrites any earlier blocking object without checking it; with a null activity only the
	// static state changes.
	public static void blockUI( Object uiBlockedObject, EIActivity activity )
	{
		EIApplication.uiBlockedObject = uiBlockedObject;
		uiBlocked = true;

		if( activity != null )
		{
			activity.blockUI( );
		}
	}

	// Does nothing when the UI is not blocked, so activity.freeUI is not called in that case.
	public static void freeUI( EIActivity activity )
	{
		if( uiBlocked )
		{
			uiBlockedObject = null;
			uiBlocked = false;

			if( activity != null )
			{
				activity.freeUI( );
			}
		}
	}

	protected class EIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		/**
		 * Captured when the handler is built. getUncaughtHandler is first called after ACRA.init
		 * in onCreate, so this is whatever default handler was installed at that moment.
		 */
		private final Thread.UncaughtExceptionHandler defaultUEH;

		public EIUncaughtExceptionHandler( )
		{
			defaultUEH = Thread.getDefaultUncaughtExceptionHandler( );
		}

		@Override
		public void uncaughtException( Thread thread, Throwable e )
		{
			try
			{
				// The description is stored as custom data before delegating, so the delegated
				// report can include it, and removed afterwards. Any exception here is swallowed.
				ACRA.getErrorReporter( ).putCustomData( "-_DESCRIPTION_-", "-_" + e.getClass( ).getCanonicalName( ) + " : " + e.getMessage( ) + "_-" );
				defaultUEH.uncaughtException( thread, e );
				ACRA.getErrorReporter( ).removeCustomData( "-_DESCRIPTION_-" );
			}
			catch( Exception ignored )
			{

			}

		}
	}

	public static final Locale getLocale( )
	{
		// locale stays null until onCreate runs, or if getApplicationLocale returns null; the
		// device default is used in both cases.
		return locale == null ? Locale.getDefault( ) : EIApplication.locale;
	}

	protected abstract Locale getApplicationLocale( );

	@Override
	public void onCreate( )
	{
		super.onCreate( );
		eiApplication = this;

		// getLogcrashURL is called separately here, for the form URI and for the sender, so all
		// three calls feed the configuration.
		if( getLogcrashURL( ) != null )
		{
			try
			{
				ACRAConfiguration config = ACRA.getNewDefaultConfig( this );
				config.setFormUri( getLogcrashURL( ) );

				ACRA.setConfig( config );
				ACRA.init( this );
				ACRA.getErrorReporter( ).setReportSender( new EIOkHttpPostSender( getLogcrashURL( ), getOkHttpClient( ) ) );

				ACRA.getErrorReporter( ).putCustomData( "-_APP_NAME_-", "-_" + getLogcrashAppName( ) + "(" + getPackageName( ) + ")_-" );
				ACRA.getErrorReporter( ).putCustomData( "-_OS_-", "-_AN_-" );
				ACRA.getErrorReporter( ).putCustomData( "-_MANUFACTURER_-", "-_" + Build.MANUFACTURER + "_-" );

				// Must follow ACRA.init so the handler captures the default handler installed by
				// then.
				Thread.setDefaultUncaughtExceptionHandler( getUncaughtHandler( ) );

				if( reportANRs( ) )
				{
					initANRReporter( );
				}
			}
			catch( Exception ignored )
			{
			}
		}

		CookieSyncManager.createInstance( this );
		locale = getApplicationLocale( );

		cleanDownloadProviderPath( );
	}

	protected void cleanDownloadProviderPath( )
	{
		if( getFileDownloadedProviderPath( ) != null )
		{
			// Resolved under the app's internal files directory. Only direct children are deleted
			// and each result is ignored; non-empty subdirectories remain because File.delete
			// fails on them.
			File dir = new File( getResourcesContext( ).getFilesDir( ), getFileDownloadedProviderPath( ) );
			if( dir.isDirectory( ) )
			{
				String[] children = dir.list( );
				for( int i = 0; i < children.length; i++ )
				{
					new File( dir, children[i] ).delete( );
				}
			}
		}
	}

	public OkHttpClient getOkHttpClient( )
	{
		// An anonymous WebService with null arguments and stub overrides is built only to reuse
		// its OkHttp client setup. Each call creates a new instance.
		return new WebService( null, null )
		{
			@Override
			public boolean parseResponse( InputSource response )
			{
				return false;
			}

			@Override
			public boolean needsAuthentication( )
			{
				return false;
			}

			@Override
			protected String getBaseUrl( )
			{
				return null;
			}
		}.getOkhttpClient( );
	}

	// Preferences are created before caches are cleared; the returned EIPreferences is discarded.
	public void initSession( )
	{
		createPreferences( );
		cleanCaches( );
	}

	protected abstract void cleanCaches( );

	protected abstract EIPreferences createPreferences( );

	public EIActivity getCurrentActivity( )
	{
		return currentActivity;
	}

	public void registerCurrentActivity( EIActivity eiActivity )
	{
		currentActivity = eiActivity;
	}

	public void unregisterCurrentActivity( EIActivity eiActivity )
	{
		// Clears only if the same instance is still registered, so a late teardown of an older
		// activity cannot erase a newer one's registration.
		if( currentActivity == eiActivity )
		{
			currentActivity = null;
		}
	}

	@Nullable
	public abstract String getFileDownloadedProviderPath( );

	protected EIUncaughtExceptionHandler getUncaughtHandler( )
	{
		// Created lazily once per application instance and reused on later calls.
		if( eiUncaughtExceptionHandler == null )
		{
			eiUncaughtExceptionHandler = new EIUncaughtExceptionHandler( );
		}

		return eiUncaughtExceptionHandler;
	}

	protected boolean reportANRs( )
	{
		return false;
	}

	protected void initANRReporter( )
	{
		// Starts a watchdog thread; each ANR is sent as a silent report with the description tag
		// added just before and removed just after.
		new ANRWatchDog( ).setANRListener( new ANRWatchDog.ANRListener( )
		{
			@Override
			public void onAppNotResponding( ANRError error )
			{
				ACRA.getErrorReporter( ).putCustomData( "-_DESCRIPTION_-", "-_" + error.getMessage( ) + "_-" );
				ACRA.getErrorReporter( ).handleSilentException( error );
				ACRA.getErrorReporter( ).removeCustomData( "-_DESCRIPTION_-" );
			}
		} ).start( );
	}

	public abstract String getLogcrashURL( );

	public abstract String getLogcrashUsername( );

	public abstract String getLogcrashAppName( );
}
