/*
 * Walks the items of a SpidView before it is mapped to the screen: footer first, then header, then
 * each section's header and items. It descends into sub-items recursively and passes each output
 * to processOutput. The view is processed in place and nothing is returned.
 */
package com.ei.smm.ui;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;

/**
 * Utility class to do some processing to the SpidViews before they get mapped to the screen
 */
public class SMMUIProcessing {
    public static void processSpidView(SpidView spidView) {
        processItem(spidView.getFooterItem());
        processItem(spidView.getHeaderItem());

        if (spidView.getSections() != null) {
            for (SpidSection spidSection : spidView.getSections()) {
                // A section with a null item list is skipped entirely, including its header item.
                if (spidSection.getItems() != null) {

                    processItem(spidSection.getSectionHeaderItem());

                    for (SpidItem spidItem : spidSection.getItems()) {
                        processItem(spidItem);
                    }
                }
            }
        }
    }

    /**
     * Null items are ignored. Sub-items are processed depth first, before the item's own outputs.
     */
    private static void processItem(SpidItem spidItem) {
        if (spidItem != null) {
            if (spidItem.getSubItems() != null) {
                for (SpidItem subItem : spidItem.getSubItems()) {
                    processItem(subItem);
                }
            }
            if (spidItem.getOutputs() != null) {
                for (SpidOutput spidOutput : spidItem.getOutputs()) {
                    processOutput(spidOutput);
                }
            }
        }
    }

    private static void processOutput(SpidOutput spidOutput) {
        // No processing is applied to outputs
    }
}
