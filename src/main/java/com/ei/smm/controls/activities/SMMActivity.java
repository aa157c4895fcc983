/*
 * SPID activity that hands its layout, title, menus, preferences and lifecycle hooks to an
 * SMMActivityCustomizer obtained from the SMMApplication. Dialogs come from SMMDialogBuilder and
 * error texts from string resources. Most methods ask the application for the customizer afresh
 * through getSpidActivityCustomizer(this); only onResume caches one. configureActivity passes the
 * SPID page configuration map to the customizer after the parent has configured the activity.
 * disconnect calls the application's disconnect web service, when there is one, before the parent
 * disconnect runs.
 */
package com.ei.smm.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.Menu;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.smm.dialog.SMMDialogBuilder;
import com.ei.smm.utils.MenuTintUtils;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Base SPID activity whose configuration is delegated to the application's activity customizer.<br>
 * <p/>
 * It descends from {@link SpidActivity SpidActivity}.
 *
 */
public class SMMActivity extends SpidActivity {

    /**
     * Kept for the activity's life, so that it knows whether the activity was resumed before.
     */
    private SMMActivityCustomizer resumeCustomizer;

    @Override
    public void onResume() {
        super.onResume();
        // Reusing one instance lets its firstResume flag carry across resumes, which
        // SMMActivityCustomizer.onResume relies on before it reloads on a later display.
        if (resumeCustomizer == null) {
            resumeCustomizer = getSMMApplication().getSpidActivityCustomizer(this);
        }
        resumeCustomizer.onResume();
    }

    @Override
    public void onPause() {
        // Unlike onResume, this asks the application for a customizer each time, so it reaches the
        // cached one only if the application returns the same instance.
        getSMMApplication().getSpidActivityCustomizer(this).onPause();
        super.onPause();
    }

    //region SPID part
    @Override
    public Intent getMainMenuIntent() {
        return getSMMApplication().getSpidActivityCustomizer(this).getMainMenuIntent();
    }

    @Override
    public Intent getHomeIntent() {
        return null;
    }

    @Override
    public String getActivityTitle() {
        return getSMMApplication().getSpidActivityCustomizer(this).getActivityTitle();
    }

    @Override
    public int getLayoutId() {
        return getSMMApplication().getSpidActivityCustomizer(this).getLayoutId();
    }

    @Override
    public EIPreferences getPreferences() throws NullPreferencesException {
        return getSMMApplication().getSpidActivityCustomizer(this).getPreferences();
    }

    @Override
    public Class<? extends EIFragment> getSlidingFragment() {
        // A noMenu flag in the SPID configuration suppresses the sliding fragment, whatever the
        // customizer would otherwise return.
        return getSMMApplication().getSpidActivityCustomizer(this).disableMenu() ? null : getSMMApplication().getSpidActivityCustomizer(this).getSlidingFragment();
    }

    @Override
    protected void configureActivity(SpidNavigableContent spidContent, boolean hasMenu) {
        // The parent runs first; the customizer then receives the configuration map only when it
        // is non-null and non-empty.
        super.configureActivity(spidContent, hasMenu);
        // Give our customizer the configuration gotten from SPID
        if (spidContent != null && spidContent.getConfigurations() != null && !spidContent.getConfigurations().isEmpty()) {
            getSMMApplication().getSpidActivityCustomizer(this).configureActivity(spidContent.getConfigurations());
        }
    }

    @Override
    public int getActionBarMenuId() {
        // No action bar menu of its own; the optional authenticated menu is inflated in
        // onCreateOptionsMenu instead.
        return NO_MENU;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Icons are tinted only when the parent reports that the menu should be shown.
        boolean out = super.onPrepareOptionsMenu(menu);
        if (out) {
            MenuTintUtils.tintAllIcons(menu, getResources().getColor(R.color.toolbar_icon_tint));
        }
        return out;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from being added again each time the menu is recreated.
        menu.clear();
        super.onCreateOptionsMenu(menu);
        // Add our authenticated menu if provided
        if (getSMMApplication().getSpidActivityCustomizer(this).getAuthenticatedMenuId() != NO_MENU) {
            try {
                // Missing preferences count as not authenticated: the exception is swallowed and
                // the authenticated menu is skipped.
                if (getPreferences().isAuthenticated()) {
                    getMenuInflater().inflate(getSMMApplication().getSpidActivityCustomizer(this).getAuthenticatedMenuId(), menu);
                }
            } catch (NullPreferencesException e) {
            }
        }
        // Always true, so the menu is shown even when nothing was inflated.
        return true;
    }

    @Override
    public void disconnect() {
        // Only call when a disconnect webservice is provided
        WebService disconnectWebService = getSMMApplication().getDisconnectWebservice();
        if (disconnectWebService != null) {
            callWebService(disconnectWebService);
        }
        super.disconnect();
    }

    protected SMMApplication getSMMApplication() {
        // Casts the Android application; if it is not an SMMApplication, every delegating method
        // here throws ClassCastException.
        return ((SMMApplication) getApplication());
    }

    @Override
    public EILoadingDialog getDefaultLoadingDialog() {
        return SMMDialogBuilder.buildLoadingDialog(this);
    }

    @Override
    public EIInfoDialog getDefaultInfoDialog() {
        return SMMDialogBuilder.buildInfoDialog(null, this);
    }

    @Override
    public EIInfoDialog getDefaultErrorDialog() {
        return SMMDialogBuilder.buildErrorDialog(null, this);
    }

    @Override
    public EIValidateDialog getDefaultValidateDialog() {
        return SMMDialogBuilder.buildValidateDialog(null, this, null);
    }

    @Override
    public EIDatePickerDialog getDefaultDatePickerDialog(Date oldDate) {
        return SMMDialogBuilder.buildDatePickerDialog(oldDate, this, null);
    }

    @Override
    public EITimePickerDialog getDefaultTimePickerDialog(Date oldTime) {
        return SMMDialogBuilder.buildTimePickerDialog(oldTime, this, null);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public EIListDialog getDefaultListDialog() {
        return null;
    }

    @Override
    public EIProgressDialog getDefaultProgressDialog() {
        return SMMDialogBuilder.buildDefaultProgressDialog(this);
    }

    @Override
    public String getErrorMessageForException(Throwable exception) {
        String msg;
        // A ServiceException shows the server's result message, a SessionException shows the
        // session timeout text, and a ConnectionException or any other throwable shows the generic
        // network error.
        if (exception instanceof ServiceException) {
            msg = ((ServiceException) exception).resultMessage;
        } else if (exception instanceof ConnectionException) {
            msg = getString(R.string.common_network_error);
        } else if (exception instanceof SessionException) {
            msg = getString(R.string.common_session_timeout);
        } else {
            msg = getString(R.string.common_network_error);
        }
        return msg;
    }

    @Override
    public boolean disconnectUser() {
        // The customizer decides; SMMActivityCustomizer returns true unless a subclass overrides
        // it.
        return getSMMApplication().getSpidActivityCustomizer(this).disconnectOnUserAction();
    }

    //endregion

    @Override
    public Pair<Intent, Bundle> newPermissionIntent(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle options, @NonNull ArrayList<EIPermission> permissionList) {
        return null;
    }

    @Override
    protected Intent newPermissionIntent(@NonNull Context context, @NonNull ArrayList<EIPermission> permissionList) {
        return null;
    }
}
