/*
 * Holds the result of a Spid web service call, which is a view or tabs, along with the link that
 * produced it. getContent gives callers one navigable object whichever of the two was filled in.
 */
package com.ei.spidengine.webservice;

import android.support.annotation.Nullable;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.webservice.WebServiceResponse;

import java.io.Serializable;
import java.util.UUID;

public class SpidResponse extends WebServiceResponse implements Serializable{

    public SpidView getView() {
        return view;
    }

    public void setView(SpidView view) {
        this.view = view;
    }

    public SpidTabs getTabs() {
        return tabs;
    }

    public void setTabs(SpidTabs tabs) {
        this.tabs = tabs;
    }

    private SpidLink fromLink;

    private SpidTabs tabs;

    private SpidView view;

    /**
     * The only constructor sets this to null and the field is final, so getUuid returns null for
     * every instance, including subclasses.
     */
    private final UUID uuid;

    public SpidResponse() {
        this.uuid = null;
    }

    public SpidLink getFromLink() {
        return fromLink;
    }

    public void setFromLink(SpidLink fromLink) {
        this.fromLink = fromLink;
    }

    /**
     * Get raw content.
     *
     * @return The view or tabs depending on the webservice call.
     */
    public SpidNavigableContent getContent() {
        // The view takes precedence when both are set. If neither is set, the result is null.
        return this.getView() != null ? this.getView() : this.getTabs();
    }

    @Nullable public UUID getUuid() {return this.uuid;}
}
