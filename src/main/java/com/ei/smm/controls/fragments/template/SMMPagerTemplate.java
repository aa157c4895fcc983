/*
 * Pager fragment template that reports it displays no spid view and returns a null title for every
 * tab position.
 */
package com.ei.smm.controls.fragments.template;

import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;

public class SMMPagerTemplate extends SpidPagerFragmentTemplate {
    @Override
    public boolean willDisplayASpidView() {
        return false;
    }

    @Override
    public String getTitle(int position) {
        return null;
    }
}
