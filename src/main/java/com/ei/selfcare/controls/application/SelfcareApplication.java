/*
 * Supplies the app-wide services the Selfcare client plugs into its parent application class: the
 * preferences instance, crash-report settings, the root URL, the activity customizer, and
 * factories for plain and multipart web services. Native links named "identification" and
 * "settings" start their own activities, and every native link is then passed on to the
 * superclass. A background flag is kept here as well. startActivityTransitionTimer sets it to true
 * once 2000 ms have passed, unless stopActivityTransitionTimer cancels the pending task first.
 * Callers read it with isHasBeenInBackground and clear it with setHasBeenInBackground.
 */
package com.ei.selfcare.controls.application;

import android.content.Intent;
import android.view.View;

import com.ei.controls.common.EICommonInterface;
import com.ei.preferences.EIPreferences;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareActivityCustomizer;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.webservices.SelfcareMultipartSpidWebservice;
import com.ei.selfcare.webservices.SelfcareSpidWebservice;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.webservice.RequestParameter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelfcareApplication extends SMMApplication
{
    private static final String NATIVE_FUNCTION_IDENTIFICATION = "identification";
    private static final String NATIVE_FUNCTION_SETTINGS = "settings";
    private final int ACTIVITY_TRANSITION_DURATION_MS = 2000;

    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;

    /**
     * Volatile because the Timer's own thread writes it while other threads read it.
     */
    private volatile boolean hasBeenInBackground = false;

    @Override
    protected EIPreferences createPreferences()
    {
        return SelfcarePreferences.createInstance(this);
    }

    @Override
    public void nativeFunctionRequested(EICommonInterface source, SpidLink nativeFunctionURL, View callerView)
    {
        // The cast assumes the current activity is a SpidActivity, since the customizer is built
        // from it to get the main-menu intent.
        if (NATIVE_FUNCTION_IDENTIFICATION.equals(nativeFunctionURL.getUrl()))
        {
            SMMActivityCustomizer customizer  = getSpidActivityCustomizer((SpidActivity)(getCurrentActivity()));
            Intent i = customizer.getMainMenuIntent();
            getCurrentActivity().startActivity(i);
        }

        // settings
        else if (NATIVE_FUNCTION_SETTINGS.equals(nativeFunctionURL.getUrl()))
        {
            getCurrentActivity().startActivity(new Intent(this, SelfcareSettingsActivity.class));
        }

        // Runs for every link, including the two handled above, so the superclass still processes
        // them.
        super.nativeFunctionRequested(source, nativeFunctionURL, callerView);
    }

    @Override
    public String getLogcrashAppName() {
        return getString(R.string.logcrash_name);
    }

    @Override
    public String getLogcrashUsername() {
        return SelfcarePreferences.getLogin();
    }

    @Override
    public String getLogcrashURL() {
        return getString(R.string.logcrash_url);
    }

    @Override
    public String getSpidRootUrl() {
        // An override stored in preferences takes precedence. A null or empty override, for
        // example "", falls back to the url_root string resource.
        String result = SelfcarePreferences.getOverrideRootUrl();
        if (result == null || result.isEmpty())
        {
            result = getString(R.string.url_root);
        }
        return result;
    }

    @Override
    public SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity context)
    {
        return new SelfcareActivityCustomizer(context);
    }

    @Override
    public String getFileDownloadedProviderPath() {
        return "media";
    }

    @Override
    public SpidWebservice getSpidWebservice(SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener)
    {
        return new SelfcareSpidWebservice(link, params, listener);
    }

    @Override
    public MultipartSpidWebService getMultipartSpidWebservice(SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener)
    {
        return new SelfcareMultipartSpidWebservice(link, params, listener);
    }

    /**
     * Creates a fresh timer and task on each call and schedules a single run after
     * ACTIVITY_TRANSITION_DURATION_MS, which is 2000 ms.
     */
    public void startActivityTransitionTimer()
    {
        this.activityTransitionTimer = new Timer();
        this.activityTransitionTimerTask = new TimerTask()
        {
            public void run()
            {
                // Runs on the Timer thread. This is the only place in this class that sets the
                // flag to true.
                SelfcareApplication.this.hasBeenInBackground = true;
            }
        };

        this.activityTransitionTimer.schedule(activityTransitionTimerTask,
                ACTIVITY_TRANSITION_DURATION_MS);
    }

    /**
     * The null checks let this be called when no timer is running or twice in a row. Clearing both
     * fields marks that nothing is pending.
     */
    public void stopActivityTransitionTimer()
    {
        if (this.activityTransitionTimerTask != null) {
            this.activityTransitionTimerTask.cancel();
            this.activityTransitionTimerTask = null;
        }

        if (this.activityTransitionTimer != null) {
            this.activityTransitionTimer.cancel();
            this.activityTransitionTimer = null;
        }
    }

    public boolean isHasBeenInBackground()
    {
        return this.hasBeenInBackground;
    }

    /**
     * Resetting the flag to false after a background period is up to the caller.
     */
    public void setHasBeenInBackground(boolean hasBeenInBackground) {
        this.hasBeenInBackground = hasBeenInBackground;
    }
}
