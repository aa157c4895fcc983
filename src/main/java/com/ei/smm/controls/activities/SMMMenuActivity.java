package com.ei.smm.controls.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * Extends this class when you want to use the side menu.<br>
 * <br>
 * It descends from {@link SMMInvisibleMenuActivity SMMInvisibleMenuActivity}.
 *
 */
public class SMMMenuActivity extends SMMInvisibleMenuActivity {
    /**
     * Adds the drawer toggle when a sliding fragment is provided.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first because the drawer toggle reads getDrawerLayout() and getToolbar().
        super.onCreate(savedInstanceState);
        // Setting the drawer that will be used to perform home menu display
        if (getSlidingFragment() != null) {
            addDrawerToggle();
        }
    }

    /**
     * The toggle links the drawer to the toolbar icon. It refreshes the options menu whenever the
     * drawer opens or closes.
     */
    protected void addDrawerToggle() {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                getDrawerLayout(),         /* DrawerLayout object */
                getToolbar(),
                0,  /* "open drawer" description for accessibility */
                0  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Makes onPrepareOptionsMenu run again for the new drawer state.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        getDrawerLayout().setDrawerListener(mDrawerToggle);
        // Makes the toolbar indicator match the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    protected void configureHomeMenuAppearance() {
        super.configureHomeMenuAppearance();
        // With a sliding fragment, the home button is enabled and the up indicator is shown.
        // Otherwise the indicator is hidden.
        if (getSlidingFragment() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Returning false leaves the home click to the default handling.
     */
    @Override
    protected boolean onHomeClicked() {
        // Nothing to do, we simply use the default behavior
        return false;
    }

}
