package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Action bloc
 *<ul>
 * <li>a link to call</li>
 * <li>an icon name (without file type)</li>
 * <li>a title</li>
 * <li>a type of action submit|cancel|link</li>
 *</ul>
 *
 */
public class SpidAction implements Serializable, SpidGrammarChecker {
    /** Link */
    private SpidLink link;
    /** Icon name */
    private String icon;
    /** Title of thez link */
    private String title;

    /** Type of action */
    private SpidActionType type;

    /**
     * Get the link for the action
     *
     * @return the link for the action
     */
    public SpidLink getLink() {
        return link;
    }

    /**
     * Set the link for the action
     *
     * @param link        the link for the action
     */
    public void setLink(SpidLink link) {
        this.link = link;
    }

    /**
     * Get the icon name
     *
     * @return the icon name
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Set the icon name
     *
     * @param icon the icon name
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Get the local icon name (to remove local:// scheme)
     *
     * @return icon
     */
    public String getLocalIcon() {
        return icon == null ? null : icon.substring("local://".length());
    }

    /**
     * Get the title of the button
     *
     * @return the title of the button
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of the button
     *
     * @param title the title of the button
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the spid bloc type (action)
     *
     * @return the type of the spid bloc (action)
     */
    public SpidActionType getType() {
        return type;
    }

    /**
     * SEt the type of the spid action block
     *
     * @param type the type of the spid action block
     */
    public void setType(SpidActionType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The title segment is left out when the title is null.
        return "Item: action; Type: " + getType() + " ; Link: " + getLink() + " ; Icon " + icon + (title == null ? "" : " ; Title " + getTitle());
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        // A missing type or link makes the action invalid. Icon problems only add warnings and
        // never change the result.
        boolean valid = true;
        // Check type
        if (getType() == null) {
            errors.add(new SpidDebugError("Missing or invalid action type", this, path));
            valid = false;
        }
        // Check icon
        if (getIcon() == null) {
            warnings.add(new SpidDebugWarning("Missing action icon", this, path));
        } else if (getIcon().trim().length() == 0)
            warnings.add(new SpidDebugWarning("Empty action icon", this, path));
        // Check link
        if (getLink() == null) {
            errors.add(new SpidDebugError("Missing action link", this, path));
            valid = false;
        } else {
            // The link reports into the same lists under the same path. The &= keeps an earlier
            // false.
            valid &= getLink().checkSpidValidity(errors, warnings, path);
        }
        return valid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    /**
     * Types of actions
     *
     * <ul>
     *  <li><b>SUBMIT</b>: Ask for the main form and rest button to be submitted</li>
     *  <li><b>CANCEL</b>: Ask an action as a link</li>
     *  <li><b>LINK</b>: Ask an action as a link</li>
     *  <li><b>MAIN_LINK</b>: Ask for the main link to be done (any type of link)</li>
     * </ul>
     */
    public enum SpidActionType {
        /** Ask for the main form and rest button to be submitted */
        SUBMIT,
        /** Ask an action as a link */
        CANCEL,
        /** Ask an action as a link */
        LINK,
        /** Ask for the main link to be done (any type of link) */
        MAIN_LINK;
    }

}
