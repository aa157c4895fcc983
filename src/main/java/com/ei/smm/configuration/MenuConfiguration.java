package com.ei.smm.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Provides default configuration for the menu, built from the menu_entries_* resource arrays<br>
 *
 */
@SuppressWarnings("unchecked")
public class MenuConfiguration {

    /**
     * Built on the first getMenuEntries call and then reused. It is never rebuilt.
     */
    private static ArrayList<EIMenuEntry> entries;

    /**
     * Entry i pairs title i, URL i and drawable i. Each entry opens SMMMenuActivity with its URL
     * as "single_extra".
     */
    public static ArrayList<EIMenuEntry> getMenuEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
            Resources res = EIApplication.getResourcesContext().getResources();
            TypedArray titles = res.obtainTypedArray(R.array.menu_entries_titles);
            TypedArray urls = res.obtainTypedArray(R.array.menu_entries_url);
            TypedArray icons = res.obtainTypedArray(R.array.menu_entries_drawables);
            // Runs before the loop so null or unequal arrays fail with a clear RuntimeException,
            // not an index error.
            checkMenuIntegrity(titles, urls, icons);
            for (int i = 0; i < titles.length(); i++) {
                addEntry(titles.getString(i), icons.getDrawable(i), SMMMenuActivity.class, urls.getString(i));
            }
            titles.recycle();
            urls.recycle();
            icons.recycle();
        }

        return entries;
    }

    private static void checkMenuIntegrity(TypedArray titlesArray, TypedArray urlsArray, TypedArray iconsArray) {
        if (titlesArray == null || urlsArray == null || iconsArray == null) {
            throw new RuntimeException("menu_entries_titles and/or menu_entries_url and/or menu_entries_drawables is/are null");
        }

        if (titlesArray.length() != urlsArray.length() || titlesArray.length() != iconsArray.length()) {
            throw new RuntimeException("menu_entries_titles and menu_entries_url and menu_entries_drawables must be of the same size");

        }
    }

    /**
     * Creates a menu entry and will automatically add it to the list
     *
     * @param title            : title to use
     * @param icon             : icon to use
     * @param activityToSendTo : activity class to go to when clicking on item
     * @param extra            : extra to set with "single_extra" key
     * @param flags            : flags to use
     * @return an EIMenuEntry
     */
    private static EIMenuEntry addEntry(String title, Drawable icon, Class<?> activityToSendTo, Serializable extra, int... flags) {
        // With no flags passed, the flags array is empty and the loop is skipped.
        EIMenuEntry entry = new EIMenuEntry(title, icon, activityToSendTo);
        if (extra != null) {
            entry.addExtra("single_extra", extra);
        }
        for (int flag : flags) {
            entry.addFlags(flag);
        }
        entry.setListener(new EIMenuEntry.EIMenuEntryListener() {
            @Override
            public void onIntentToBeFired(EIMenuEntry entry, Intent intent) {
                // Toggle selected item to the one we're clicking
                for (EIMenuEntry entryFound : getMenuEntries()) {
                    entryFound.setSelected(false);
                }
                entry.setSelected(true);
            }
        });
        // Requires entries to be initialised, which getMenuEntries does before calling this.
        entries.add(entry);
        return entry;
    }


}
