/*
 * Shows a Spid detail page through the detail template. After the template builds the main view,
 * it applies the shared first sub-header margin to the Spid view inside it.
 */
package com.ei.smm.controls.fragments.spid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMDetailTemplate;

public class SMMDetailFragment extends SMMDetailTemplate {

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        SMMFragCommonImpl.addFirstSubHeaderMargin(getSpidView(), v);
        return v;
    }
}
