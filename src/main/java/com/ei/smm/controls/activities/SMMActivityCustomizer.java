/*
 * Per-activity policy object consulted by SMMActivity. Subclasses must supply the title, main menu
 * intent and preferences. The defaults pick the layout, read the noMenu and refreshOnDisplay flags
 * from the SPID page configuration map, and allow disconnecting on user action. The firstResume
 * flag means a refresh-on-display reload happens only from the second onResume of the same
 * instance.
 */
package com.ei.smm.controls.activities;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.spidengine.controls.SpidActivity;

import java.util.HashMap;

public abstract class SMMActivityCustomizer {

    protected final SpidActivity activity;
    protected static final String NO_MENU = "noMenu";
    protected static final String REFRESH_ON_DISPLAY = "refreshOnDisplay";
    protected boolean firstResume = true;

    public SMMActivityCustomizer(SpidActivity activity) {
        this.activity = activity;
    }

    /**
     * @return the id of an authenticated menu to display
     */
    public int getAuthenticatedMenuId() {
        return EIActivity.NO_MENU;
    }

    public boolean disconnectOnUserAction() {
        return true;
    }

    public int getLayoutId() {
        // The drawer layout is used only when a sliding fragment exists and noMenu is not set;
        // otherwise the plain single-fragment layout is used.
        return getSlidingFragment() != null && !disableMenu() ? R.layout.activity_drawer_single_fragment : R.layout.activity_layout_single_fragment;
    }

    public abstract String getActivityTitle();

    public abstract Intent getMainMenuIntent();

    public abstract <T extends EIPreferences> T getPreferences() throws NullPreferencesException;

    public Class<? extends EIFragment> getSlidingFragment() {
        return null;
    }

    public boolean disableMenu() {
        // Boolean.valueOf is true only for the text "true", ignoring case, so a noMenu value of
        // "yes" or a missing key leaves the menu enabled.
        return (activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null && activity.getSpidContent().getConfigurations().containsKey(NO_MENU) && Boolean.valueOf(activity.getSpidContent().getConfigurations().get(NO_MENU)));
    }

    public void onResume() {
        // Refresh the webservice
        if (!firstResume && activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null && activity.getSpidContent().getConfigurations().containsKey(REFRESH_ON_DISPLAY) &&
                Boolean.valueOf(activity.getSpidContent().getConfigurations().get(REFRESH_ON_DISPLAY))) {
            activity.reloadSpidWebservice();
        }
        // Cleared after the check, so the first resume, which follows creation, never reloads.
        firstResume = false;

    }

    public void onPause() {

    }

    public void configureActivity(@NonNull HashMap<String, String> configs) {

    }
}
