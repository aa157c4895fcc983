package com.ei.spidengine.controls.templates.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;

/**
 * Shares common behaviours between the fragments displaying a SpidView.
 */
public class SpidFragmentCommon {

    /**
     * Header and footer are added only when the view defines them. MAIN_LINK actions reach the
     * fragment only if it implements SpidMainLinkInterface; any other fragment ignores them.
     */
    public static void addCommonViewParts(EIFragment fragment, View spidFragmentView, SpidView spidView) {
        if (spidView.getHeaderItem() != null) {
            SpidDetailFragmentTemplate.addEIDetailElement(fragment, (ViewGroup) spidFragmentView.findViewById(R.id.spid_technical_header), spidView.getHeaderItem());
        }

        if (spidView.getFooterItem() != null) {
            SpidDetailFragmentTemplate.addEIDetailElement(fragment, (ViewGroup) spidFragmentView.findViewById(R.id.spid_technical_footer), spidView.getFooterItem());
        }

        // Check SpidActions and + main link if necessary
        if (spidView.getActions() != null) {
            for (final SpidAction action : spidView.getActions()) {
                // Every MAIN_LINK action is forwarded, not just the first one, so a view with two
                // main links triggers two callbacks.
                if (action.getType() == SpidAction.SpidActionType.MAIN_LINK && fragment instanceof SpidMainLinkInterface) {
                    ((SpidMainLinkInterface) fragment).onMainLinkActionRequested(action, spidFragmentView);
                }
            }
        }
    }

    /**
     * Instantiate the fragment template matching the type of the given view.
     * @param spidView view which must be displayed in the fragment
     * @return fragment displaying the view, or null if the view type is not handled
     */
    public static Fragment instantiateSpidViewFragment(final SpidView spidView) {
        // This stays null for any type other than the four handled below, so callers must accept a
        // null fragment.
        Fragment delegateFragment = null;

        // The same Bundle goes to the template-class hook and to the new fragment, so the hook
        // sees the view and anything it adds reaches the fragment.
        Bundle arguments = new Bundle();
        arguments.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);

        // getType() must not be null, because a switch on a null enum throws NullPointerException.
        switch (spidView.getType()) {
            case LIST:
                delegateFragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
                        SpidApplication.getSpidApplication().getSpidListFragmentTemplateClass(spidView, arguments).getName(), arguments);
                break;
            case FORM:
                delegateFragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
                        SpidApplication.getSpidApplication().getSpidFormFragmentTemplateClass(spidView, arguments).getName(), arguments);
                break;
            case DETAIL:
                delegateFragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
                        SpidApplication.getSpidApplication().getSpidDetailFragmentTemplateClass(spidView, arguments).getName(), arguments);
                break;
            case WEB_VIEW:
                delegateFragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
                        SpidApplication.getSpidApplication().getSpidWebViewFragmentTemplateClass(spidView, arguments).getName(), arguments);
                break;
        }

        return delegateFragment;
    }

    /**
     * Only LINK actions become menu items. A null view, or a null or empty action list, adds
     * nothing.
     */
    public static void onCreateOptionsMenu(final Menu menu, final EIFragment fragment, final SpidView spidView) {
        if (spidView != null && spidView.getActions() != null && !spidView.getActions().isEmpty()) {
            for (final SpidAction spidAction : spidView.getActions()) {
                if (spidAction.getType() == SpidAction.SpidActionType.LINK) {
                    MenuItem item = menu.add(spidAction.getTitle());
                    if (spidAction.getIcon() != null && spidAction.getIcon().startsWith("local://")) {
                        item.setIcon(SpidApplication.getTemplateMapConf().getDrawableIdForLocalImage(null, spidAction.getIcon().substring("local://".length())));
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            // fragment.getView() is read at click time, so the link uses the view
                            // the fragment has when clicked.
                            SpidUtils.handleLinkClick(spidAction.getLink(), null, fragment, fragment.getView());
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Set the dividers of the sections and items of the given spidView.
     * By default, we display a divider for every item
     * @param fragment SpidFragmentCommonInterface (can be Detail fragment/ List fragment or any fragment containing a SpidVIew)
     * @param spidView SpidView to process
     */
    public static void processSpidView(SpidFragmentCommonInterface fragment, SpidView spidView) {

        // A view with null or empty sections is left untouched, and onSpidViewProcessed is not
        // called for it.
        if (spidView != null && spidView.getSections() != null && !spidView.getSections().isEmpty()) {

            final int sectionNb = spidView.getSections().size();

            for (int sectionIndex = 0; sectionIndex < sectionNb; sectionIndex++) {
                final SpidSection spidSection = spidView.getSections().get(sectionIndex);

                // This only ever sets the flag to true. The first section's header flag is never
                // changed here.
                if (spidSection.getSectionHeaderItem() != null && sectionIndex != 0) {
                    spidSection.getSectionHeaderItem().setDrawDivider(true);
                }

                if (spidSection.getItems() != null) {
                    final int itemsNb = spidSection.getItems().size();

                    for (int itemIndex = 0; itemIndex < itemsNb; itemIndex++) {
                        final SpidItem item = spidSection.getItems().get(itemIndex);
                        // When the fragment does not draw dividers, item flags are left as they
                        // were.
                        if (fragment.drawDividers()) {
                            boolean drawDivider = true;

                            // For the last item of a section: if the next section has a header,
                            // there is no divider, because the header brings its own. If the next
                            // section has no header, the divider stays. For example, with sections
                            // A, B(header), C: A's last item gets none.
                            if (itemIndex == itemsNb - 1 && !fragment.drawDividerForLastItemInSection()) {
                                // if we are the last item and we do not have to draw the bottom divider
                                // edge case : if we are the last item in the section but there is a section after it
                                // and this section has a section header view, we must not draw the divider
                                if (sectionIndex < sectionNb - 1) {
                                    final SpidSection nextSpidSection = spidView.getSections().get(sectionIndex + 1);
                                    if (nextSpidSection.getSectionHeaderItem() != null) {
                                        drawDivider = false;
                                    }
                                } else {
                                    // This branch is reached only when
                                    // drawDividerForLastItemInSection() is false, so this always
                                    // assigns false.
                                    drawDivider = fragment.drawDividerForLastItemInSection();
                                }
                            }
                            item.setDrawDivider(drawDivider);
                        }
                    }
                }
            }

            // Runs once, after every divider flag of the view has been set.
            SpidApplication.getSpidApplication().onSpidViewProcessed(spidView);
        }
    }
}
