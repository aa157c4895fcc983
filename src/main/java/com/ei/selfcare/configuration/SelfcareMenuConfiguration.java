/*
 * Builds the app's menu once from five parallel resource arrays and caches it in a static list.
 * Each array index becomes a SelfcareMenuEntry: a title, an icon, a text color, an icon tint and a
 * URL that is passed as an extra to SMMMenuActivity. A terms-and-conditions entry is then inserted
 * just before the last configured entry. Each configured entry gets a listener that runs when its
 * intent is about to fire. The listener clears the selection on every cached entry and selects the
 * fired one. addEntry appends to the shared static list, so it only works once getMenuEntries has
 * created that list.
 */
package com.ei.selfcare.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.selfcare.R;
import com.ei.selfcare.bo.SelfcareMenuEntry;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class SelfcareMenuConfiguration
{
    private static ArrayList<SelfcareMenuEntry> entries;

    public static ArrayList<SelfcareMenuEntry> getMenuEntries()
    {
        // The list is built on the first call only. Later calls return the same instance, so any
        // changes made to it persist.
        if (entries == null)
        {
            entries = new ArrayList<SelfcareMenuEntry>();
            Resources resources = EIApplication.getResourcesContext().getResources();
            TypedArray titles = resources.obtainTypedArray(R.array.menu_entries_titles);
            TypedArray urls = resources.obtainTypedArray(R.array.menu_entries_url);
            TypedArray icons = resources.obtainTypedArray(R.array.menu_entries_drawables);
            TypedArray textColor = resources.obtainTypedArray(R.array.menu_entries_titles_color);
            TypedArray tintColor = resources.obtainTypedArray(R.array.menu_entries_icons_color);

            // A length mismatch throws before any entry is built, which keeps index i valid in all
            // five arrays.
            checkMenuIntegrity(titles, urls, icons, textColor, tintColor);

            for (int i = 0; i < titles.length(); i++)
            {
                // A color item that cannot be read falls back to 0, and the URL string becomes the
                // entry's extra data.
                addEntry(titles.getString(i), icons.getDrawable(i), textColor.getColor(i, 0), tintColor.getColor(i, 0), SMMMenuActivity.class, urls.getString(i));
            }

            // Inserting at size - 1 makes this entry second to last. With 4 configured rows it
            // lands at index 3, and the fourth row moves to index 4. With no rows the index is -1
            // and add throws IndexOutOfBoundsException.
            entries.add(entries.size() - 1, new SelfcareMenuEntry(resources.getString(R.string.terms_and_condition_title), resources.getDrawable(R.drawable.ic_info), resources.getColor(R.color.menu_text_unimportant), resources.getColor(R.color.menu_icon_unimportant), SelfcareTermsAndConditionsActivity.class));

            // Every TypedArray is recycled after use and must not be read afterwards.
            titles.recycle();
            urls.recycle();
            icons.recycle();
            textColor.recycle();
            tintColor.recycle();
        }

        return entries;
    }

    private static void checkMenuIntegrity(TypedArray... arrays)
    {
        if (arrays == null || arrays.length == 0)
        {
            throw new RuntimeException("no array to check");
        }

        // The first array's length is the reference that every array, the first included, must
        // match.
        int refSize = arrays[0].length();

        for (int i = 0; i < arrays.length; i++)
        {
            TypedArray array = arrays[i];

            if (array.length() != refSize)
            {
                throw new RuntimeException("all arrays must be of the same size");
            }
        }
    }

    private static EIMenuEntry addEntry(String label, Drawable icon, @ColorInt int textColor, @ColorInt int iconTint, Class<?> intentClass, Serializable data, int... flags)
    {
        SelfcareMenuEntry e = new SelfcareMenuEntry(label, icon, textColor, iconTint, intentClass);

        // Null data adds no extra. Otherwise the data is stored under the key single_extra.
        if (data != null)
            e.addExtra("single_extra", data);

        for (int flag : flags)
        {
            e.addFlags(flag);
        }

        e.setListener(new EIMenuEntry.EIMenuEntryListener()
        {
            @Override
            public void onIntentToBeFired(EIMenuEntry entry, Intent intent)
            {
                // By the time this runs the list is already built, so this call returns the cached
                // entries and does not rebuild them.
                for (EIMenuEntry menuEntry : getMenuEntries())
                {
                    menuEntry.setSelected(false);
                }
                entry.setSelected(true);
            }
        });

        entries.add(e);
        return e;
    }

}
