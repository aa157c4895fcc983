package com.ei.spidengine.bo;

import android.support.annotation.Nullable;

import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Spid page representation
 *
 */
public class SpidView extends SpidNavigableContent implements Serializable, SpidGrammarChecker {
    /** Constant representing no UUID */
    private final UUID uuid = null;
    /** Spid page type */
    private SpidPageType type;
    /** List of Spid Sections */
    private ArrayList<SpidSection> sections;
    /** List of actions */
    private ArrayList<SpidAction> actions;

    /** Header */
    private SpidItem headerItem;

    /** Footer */
    private SpidItem footerItem;
    /** For views (pages) retreived via POST, this is the source reference */
    private SpidSource source;

    /** Generated form parameters */
    private ArrayList<FormParameter> formParameters;
    /** SPid analytics info */
    private ArrayList<SpidAnalytics> analytics;

    /**
     * Get the view's UUID
     *
     * @return the view's uuid
     */
    @Nullable
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Get the spid page type
     *
     * @return the spid page type
     */
    public SpidPageType getType() {
        return type;
    }

    /**
     * Set the page type
     *
     * @param type the page type
     */
    public void setType(SpidPageType type) {
        this.type = type;
    }

    /**
     * Get the list of sections
     *
     * @return the list of sections
     */
    public ArrayList<SpidSection> getSections() {
        return sections;
    }

    /**
     * Set the list of sections
     *
     * @param sections the list of sections
     */
    public void setSections(ArrayList<SpidSection> sections) {
        this.sections = sections;
    }

    /**
     * Get the actions for the page
     *
     * @return the actions for the page
     */
    public ArrayList<SpidAction> getActions() {
        return actions;
    }

    /**
     * Set the actions for the page
     *
     * @param actions the actions for the page
     */
    public void setActions(ArrayList<SpidAction> actions) {
        this.actions = actions;
    }

    /**
     * Get the headerItem
     *
     * @return the header item
     */
    public SpidItem getHeaderItem() {
        return headerItem;
    }

    /**
     * Set the header item
     *
     * @param headerItem
     */
    public void setHeaderItem(SpidItem headerItem) {
        this.headerItem = headerItem;
    }

    /**
     * Get the footer Item
     *
     * @return point out the footer item
     */
    public SpidItem getFooterItem() {
        return footerItem;
    }

    /**
     * Set the footer item
     *
     * @param footerItem
     */
    public void setFooterItem(SpidItem footerItem) {
        this.footerItem = footerItem;
    }

    /**
     * Get the source used to get this page, if it was retreived through a formLink with POST
     *
     * @return the spid source, or null
     */
    public SpidSource getSource() {
        return source;
    }

    /**
     * Set the source used to get this page, if it was retreived through a formLink with POST
     *
     * @param source  the spid source connected to this page
     */
    public void setSource(SpidSource source) {
        this.source = source;
    }

    /**
     * Get the Generated form parameters if any
     *
     * @return the generated form parameters, or null if it was not
     */
    public ArrayList<FormParameter> getFormParameters() {
        return formParameters;
    }

    /**
     * Set the Generated form parameters if any
     *
     * @param  formParameters    the generated form parameters
     */
    public void setFormParameters(ArrayList<FormParameter> formParameters) {
        this.formParameters = formParameters;
    }

    /**
     * Get Analytics information (for RAF)
     *
     * @return analytics information
     */
    public ArrayList<SpidAnalytics> getAnalytics() {
        return analytics;
    }

    /**
     * Set Analytics information (for RAF)
     *
     * @param analytics  analytics information on the page
     */
    public void setAnalytics(ArrayList<SpidAnalytics> analytics) {
        this.analytics = analytics;
    }

    /**
     * Does the page define a particular action
     *
     * @param action          the action to check
     * @return true if the action is defined by the page
     */
    public boolean canDoAction(SpidAction.SpidActionType action) {
        // True when at least one action of this type exists, found through the same lookup as
        // getAction.
        return getAction(action) != null;
    }

    /**
     * Get the action for the action type (null if not found)
     *
     * @param action the type of action
     * @return the corresponding action, or null if none
     */
    public SpidAction getAction(SpidAction.SpidActionType action) {
        SpidAction foundAction = null;
        // A null or empty action list gives null.
        if (getActions() != null && !getActions().isEmpty()) {
            for (SpidAction listAction : getActions()) {
                // The first action of the given type wins; later ones of the same type are never
                // returned. Passing null matches an action whose type is null.
                if (listAction.getType() == action) {
                    foundAction = listAction;
                    break;
                }
            }
        }
        return foundAction;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        // Every check runs even after a failure, so one pass collects all errors and warnings. The
        // result is false if any check or child reports invalid.
        boolean valid = true;
        // Check type
        if (getType() == null) {
            errors.add(new SpidDebugError("Missing view type or incorrect type", this, path));
            valid = false;
        }
        // Check layout
        if (getLayout() == null) {
            errors.add(new SpidDebugError("Missing view layout", this, path));
            valid = false;
        } else if (!SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect view layout, this layout is not available or does not exist in the app.", this, path));
            valid = false;
        }

        // Check title
        if (getTitle() == null) {
            errors.add(new SpidDebugError("Missing view title", this, path));
            valid = false;
        } else if (getTitle().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty view title", this, path));
            valid = false;
        }
        // Check source in case of webview
        if (getType() == SpidPageType.WEB_VIEW) {
            if (getSource() == null) {
                errors.add(new SpidDebugError("Missing view source", this, path));
                valid = false;
            } else {
                // Child paths extend the parent's, e.g. the path "root" gives "root/source".
                valid &= getSource().checkSpidValidity(errors, warnings, path + "/source");
            }
        }
        // Sections
        if (getSections() != null && !getSections().isEmpty()) {
            // The index goes into the path, e.g. the third section under "root" reports as
            // "root/sections[2]".
            for (int i = 0; i < getSections().size(); i++) {
                SpidSection section = getSections().get(i);
                // &= evaluates its right side every time, so later sections are still checked
                // after one fails.
                valid &= section.checkSpidValidity(errors, warnings, path + "/sections[" + i + "]");
            }
        }
        // Actions
        if (getActions() != null && !getActions().isEmpty()) {
            for (int i = 0; i < getActions().size(); i++) {
                SpidAction action = getActions().get(i);
                valid &= action.checkSpidValidity(errors, warnings, path + "/actions[" + i + "]");
            }
        }
        // Header and footer are optional; only those present are checked.
        if (getHeaderItem() != null) {
            valid &= getHeaderItem().checkSpidValidity(errors, warnings, path + "/headerItem");
        }
        if (getFooterItem() != null) {
            valid &= getFooterItem().checkSpidValidity(errors, warnings, path + "/footerItem");
        }

        return valid;
    }

    @Override
    public String getSpidDescription() {
        // Reads the field directly, so a null type prints as "null".
        return "Item: view; Type: " + type +  "; Title: " + getTitle();
    }

    /**
     * Possible page types
     *
     * <ul>
     * <li><b>LIST</b>: simple list page</li>
     * <li><b>FORM</b>: Simple form page</li>
     * <li><b>DETAIL</b>: Detail page</li>
     * <li><b>WEB_VIEW</b>: View to show in a web view</li>
     * </ul>
     */
    public enum SpidPageType {
        /** simple list page */
        LIST,
        /** Simple form page */
        FORM,
        /** Detail page */
        DETAIL,
        /** View to show in a web view */
        WEB_VIEW;
    }
}
