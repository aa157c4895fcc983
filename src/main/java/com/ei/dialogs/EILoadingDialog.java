package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.webservice.WebService;

/**
 * A dialog with a progressbar already set. You can use this DialogFragment to show only a progress bar through another dialog
 * to indicate user that the app is still doing something while user try to use the app.
 */
public class EILoadingDialog extends EIDialog {
    /**
     * Not saved with the instance state and not used when building the view.
     */
    private WebService loadingWebservice;

    /**
     * Returns the loaded webservice for this dialog
     * @return the loaded webservice for this dialog
     */
    public WebService getLoadingWebservice() {
        return this.loadingWebservice;
    }

    /**
     * sets the loaded webservice that will be used on this dialog
     * @param loadingWebservice the loaded webservice
     */
    public void setLoadingWebservice(WebService loadingWebservice) {
        this.loadingWebservice=loadingWebservice;
    }

    /**
     * Creates a new instance of the dialog configured with the given parameters
     * @param loadingText the text to be shown in the progresse bar dialog
     * @param layoutId the id layout of the dialog to be rendered
     * @return the configured dialog
     */
    public static EILoadingDialog newInstance(CharSequence loadingText, int layoutId) {
        EILoadingDialog frag = new EILoadingDialog();
        // The loading text is stored as the title, so it is saved and restored with the other
        // dialog texts.
        frag.setTitle(loadingText);
        frag.setLayoutId(layoutId);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null)
            this.restoreInstanceState(savedInstanceState);
        ViewGroup layout = (ViewGroup)inflater.inflate(this.layoutId, container);
        // Without text, the layout's own loading_message content stays as it is.
        if (title != null)
            ((TextView)layout.findViewById(R.id.loading_message)).setText(title);
        addDummyView((ViewGroup)layout.findViewById(R.id.dialog_root));
        return layout;
    }
}
