/*
 * Shows Spid tabs in a pager. Once the adapter is set, it links the layout's TabLayout to the
 * ViewPager, and it names each tab from that tab's output whose position is "title".
 */
package com.ei.smm.controls.fragments.spid;

import android.support.design.widget.TabLayout;

import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMPagerTemplate;
import com.ei.spidengine.bo.common.SpidOutput;

import java.util.Iterator;

public class SMMPagerFragment extends SMMPagerTemplate {

    private static final String TITLE = "title";

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    protected void onPagerAdapterSet(){
        super.onPagerAdapterSet();

        TabLayout tab = (TabLayout) getView().findViewById(R.id.tablayout);
        tab.setupWithViewPager(getViewPager());
    }

    protected SpidOutput getOutput(String position, int tabPosition) {

        // A linear scan over the tab item's outputs returns the first one whose position equals
        // the key, or null if none matches.
        Iterator<SpidOutput> it = getSpidTabs().getTabViews().get(tabPosition).getTabItem().getOutputs().iterator();
        SpidOutput spidOutput = null;
        SpidOutput tmpSpidOutput = null;

        while(it.hasNext()) {
            tmpSpidOutput = it.next();
            if(tmpSpidOutput.getPosition().equals(position)) {
                spidOutput = tmpSpidOutput;
                break;
            }
        }

        return spidOutput;
    }

    @Override
    public String getTitle(int position) {
        // The tab index selects the tab view, and the value of its title output becomes the tab
        // label.
        return getOutput(TITLE, position).getValue();
    }
}
