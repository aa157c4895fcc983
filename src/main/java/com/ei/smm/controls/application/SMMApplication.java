/*
 * Maps the SPID engine's requests for activity and fragment classes onto this module's concrete
 * SMM classes, leaving the crash-report URL and the activity customizer to each concrete app. The
 * one piece of state is hasHomeActivityInStack, which getSpidActivityClassInternal reads and sets
 * and resetHomeActivityInStack clears. Both getSpidActivityClass overloads share that routing, so
 * plain views and tab groups follow the same home-versus-invisible rule. Every fragment template
 * lookup returns a fixed class and ignores its arguments.
 */
package com.ei.smm.controls.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.fragments.spid.SMMDetailFragment;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.smm.controls.fragments.spid.SMMListFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerFragment;
import com.ei.smm.controls.fragments.spid.SMMTabPlaceholderFragment;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.smm.ui.SMMUIProcessing;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Basic class of SMMApplication to use in order to integrate app specific code 
 * Must be overriden
 */
public abstract class SMMApplication extends SpidApplication {

    /** Flag set to true when creating home activity */
    protected boolean hasHomeActivityInStack = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are created only after the superclass setup has run.
        createPreferences();
    }

    /**
     * @return the current app locale
     */
    @Override
    protected Locale getApplicationLocale() {
        // Follows the device default locale, read again on each call rather than cached.
        return Locale.getDefault();
    }

    @Override
    protected void cleanCaches() {
        // no cache to clear by default
    }

    @Override
    public Class<? extends SpidActivity> getSpidActivityClass(SpidView spidViewFromStack, HashMap<String, Serializable> extras, View spidViewTriggerView, Bundle goToBundle,
            EIActivity source) {
        // Same routing as the tabs overload, so views and tab groups choose the same activity.
        return getSpidActivityClassInternal(spidViewFromStack, extras, spidViewTriggerView, goToBundle, source);
    }

    @Override
    public Class<? extends SpidActivity> getSpidActivityClass(SpidTabs spidTabViewFromStack, HashMap<String, Serializable> extras, View spidViewTriggerView, Bundle goToBundle,
            EIActivity source) {
        return getSpidActivityClassInternal(spidTabViewFromStack, extras, spidViewTriggerView, goToBundle, source);
    }

    public void resetHomeActivityInStack() {
        // Clearing the flag makes the next ROOT request return SMMHomeActivity again, as if no
        // home activity had been chosen yet.
        hasHomeActivityInStack = false;
    }

    public Class<? extends SpidActivity> getSpidActivityClassInternal(SpidNavigableContent spidViewFromStack, HashMap<String, Serializable> extras, View spidViewTriggerView, Bundle goToBundle,
            EIActivity source) {
        // Any navigation type other than ROOT keeps this default.
        Class<? extends SpidActivity> activityClass = SMMInvisibleMenuActivity.class;

        // Only ROOT navigation can lead to SMMHomeActivity. Example: the first ROOT request
        // returns home and sets the flag. A later ROOT request from a source with a sliding
        // fragment returns home again. Without one, it stays on SMMInvisibleMenuActivity.
        if (spidViewFromStack.getNavigationType() == SpidNavigationType.ROOT) {
            if (!hasHomeActivityInStack) {
                activityClass = SMMHomeActivity.class;
                // Set here, so only the first ROOT request after start or reset takes this branch.
                hasHomeActivityInStack = true;
            }
            else if (source.getSlidingFragment() != null) {
                if (source instanceof SMMHomeActivity) {
                    // stay in home activity
                }
                activityClass = SMMHomeActivity.class;
            }
            else {
                // stay in invisible activity
            }
        }

        return activityClass;
    }

    @Override
    public List<Intent> onRootIntentCreated(Intent intent, SpidNavigableContent spidViewFromStack) {
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SpidActivity.SPID_DISPLAY_HOME_AS_UP, true);
        return null;
    }

    @Override
    public Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(SpidView spidViewFromStack, Bundle bundle) {
        return SMMFormFragment.class;
    }

    @Override
    public Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(SpidView spidViewFromStack, Bundle bundle) {
        return SMMListFragment.class;
    }

    @Override
    public Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(SpidView spidViewFromStack, Bundle bundle) {
        return SMMDetailFragment.class;
    }

    @Override
    public Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(SpidView spidViewFromStack, Bundle bundle) {
        return SMMWebViewFragment.class;
    }

    @Override
    public Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(SpidTabs spidViewFromStack, Bundle bundle) {
        return SMMPagerFragment.class;
    }

    @Override
    public Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView currentSpidViewFromStack, Bundle bundle) {
        return SMMTabPlaceholderFragment.class;
    }

    /**
     * Abstract, so each concrete application supplies the customizer for a given SpidActivity.
     */
    public abstract SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity spidActivity);

    @Override
    public void nativeFunctionRequested(EICommonInterface context, SpidLink nativeFunction, View v) {
        // no native function by default
    }

    @Override
    public int[] getVisibilityAwareLayouts() {
        // Only this one layout is reported as visibility-aware.
        return new int[] { R.layout.item_generic_simple };
    }

    @Override
    public void onSpidViewProcessed(SpidView spidView) {
        // Each processed view is handed to SMMUIProcessing before display.
        SMMUIProcessing.processSpidView(spidView);
    }

    @Override
    public SpidTemplateMappingConfig getTemplateMappingConfig() {
        // A new config instance is built on every call.
        return new SMMTemplateMappingConfig();
    }

    @Override
    public abstract String getLogcrashURL();

    public WebService getDisconnectWebservice() {
        // Returns null unless a subclass overrides it.
        return null;
    }
}
