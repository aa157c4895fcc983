package com.ei.smm.controls.activities;

import com.ei.spidengine.bo.common.SpidNavigableContent;

/**
 * Home activity, displaying the side menu when a sliding fragment is provided.<br>
 * <br>
 * It descends from {@link SMMMenuActivity SMMMenuActivity}.
 *
 */
public class SMMHomeActivity extends SMMMenuActivity {

    //region SPID part

    @Override
    protected void configureActivity(SpidNavigableContent spidContent, boolean hasMenu) {
        super.configureActivity(spidContent, hasMenu);
        // Runs after super.configureActivity, so this value replaces any set there. The up arrow
        // shows only with a menu and a sliding fragment.
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasMenu && getSlidingFragment() != null);
    }

    @Override
    public void onDestroy() {
        // Tells the application that the home activity has left the stack, before the base
        // teardown runs.
        getSMMApplication().resetHomeActivityInStack();
        super.onDestroy();
    }

    //endregion
}
