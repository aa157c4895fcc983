/*
 * Builds a developer sign-in form where the user picks a URL mode, enters a root URL and a
 * relative URL, and can optionally enter a login and password. It then either passes the
 * credentials to a subclass or sends a SpidLink request through SpidUtils. fillForm adds the items
 * in a fixed order, and setDefaultValues then restores earlier entries from preferences. Spinner,
 * checkbox and text listeners keep field visibility, the required rule on the root field and the
 * computed-URL preview in step with the chosen mode. The fields selectedPrefix and selectedMethod
 * carry the user's choices from those listeners into formWasValidated, callSpidService and
 * onError. Responses are forwarded to SpidActivity.
 */
package com.ei.smm.controls.fragments.dev;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ei.EIApplication;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Phrase;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclasses supply callIDE and setRootUrl. The fragment is also the listener passed into the web
 * service call, so responses and errors come back to it.
 */
public abstract class SMMDevIdentFragment extends SMMFormTemplate implements SpidWebServiceListener {

    /**
     * These stay null until fillForm runs. Every listener below reads several of them, so no
     * listener may fire before all of them are created.
     */
    protected EITextInputFormItem       login                       = null ,
                                        password                    = null,
                                        urlItem                     = null,
                                        rootUrlItem                 = null;
    protected EICheckboxFormItem        useLoginItem                = null;

    /**
     * Holds every StringUrlPrefix constant in declaration order, so a spinner index equals the
     * index in StringUrlPrefix.values().
     */
    protected EISpinnerFormItem<StringUrlPrefix> callChooser        = null;
    protected EISpinnerFormItem<WebService.HTTP_METHOD> methodChooser = null;

    /**
     * Shows the root text and the relative text joined with nothing between them, inserted into
     * the computed-URL phrase.
     */
    protected EITextViewFormItem        computedUrlItem             ;
    /**
     * Starts as RELATIVE, which is constant 0 and the spinner's first entry, and is then replaced
     * by the mode listener.
     */
    private StringUrlPrefix             selectedPrefix              ;
    /**
     * Applied to the link only when the mode allows a method choice, which among the constants is
     * only LOCAL.
     */
    private WebService.HTTP_METHOD     selectedMethod               = WebService.HTTP_METHOD.POST;

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }

    /**
     * The spinners and the checkbox share one view id, and the view is rebuilt on return from the
     * advanced settings, so the form keeps its values itself.
     */
    @Override
    protected boolean fixFormLifecycle() {
        return true;
    }

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        fillForm();
    }

    /**
     * The mode listener dereferences fields that later steps create, such as rootUrlItem, login
     * and methodChooser, so those steps must all finish before a mode is selected.
     */
    private void fillForm(){
        addModeChooser();
        addUrlItemsAndVisualizer();
        addMethodChooser();
        //useAuth
        addLoginItems();
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation,
                getEIString(R.string.common_action_validate),
                getEIString(R.string.smm_devident_help),
                getEIString(R.string.smm_devident_advanced));
        // Runs last because it fills the items created above and then sets the mode spinner's
        // selection.
        setDefaultValues();
    }

    private void addModeChooser(){
        selectedPrefix = StringUrlPrefix.RELATIVE;
        ArrayList<StringUrlPrefix> availablePrefixes = new ArrayList<>();
        for (StringUrlPrefix prefix : StringUrlPrefix.values()) {
            availablePrefixes.add(prefix);
        }
        callChooser = addSpinner(getEIString(R.string.smm_devident_url_type), availablePrefixes, new EISpinnerFormItem.OnItemSelectedListener<StringUrlPrefix>() {
            @Override
            public void onItemSelected(StringUrlPrefix prefix) {
                selectedPrefix = prefix;
                String text = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement),text).toString());
                // The credential fields show only when the mode allows auth and the checkbox is
                // ticked. In FILE or LOCAL mode they are hidden whatever the checkbox state.
                login.setVisible(prefix.canUseAuth && useLoginItem.isChecked());
                password.setVisible(prefix.canUseAuth && useLoginItem.isChecked());
                useLoginItem.setVisible(prefix.canUseAuth);
                methodChooser.setVisible(prefix.canChooseHTTPMethod);
                // FILE links do not use a root URL, so its field is hidden and not required in that mode.
                rootUrlItem.setVisible(prefix != StringUrlPrefix.FILE);
                // The requirements are cleared first so the required rule follows the current
                // mode. Switching to FILE drops it, and switching back to RELATIVE or LOCAL
                // restores it.
                rootUrlItem.removeAllRequirements();
                if (prefix != StringUrlPrefix.FILE) {
                    rootUrlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));
                }
            }
        });
    }

    private void addUrlItemsAndVisualizer(){
        rootUrlItem = addTextInput(getEIString(R.string.smm_devident_root_url_hint));
        rootUrlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));
        rootUrlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // Each edit recomputes the whole preview from both fields rather than from s, so an edit
        // to either field gives the same result.
        rootUrlItem.getWidget().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url)
                        .put(getEIString(R.string.smm_devident_computed_url_replacement), text).toString());
            }
        });
        // Required in every mode, unlike the root field.
        urlItem = addTextInput(getEIString(R.string.smm_devident_url_hint));
        urlItem.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));
        urlItem.getWidget().setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        urlItem.getWidget().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = rootUrlItem.getInputText() + urlItem.getInputText();
                computedUrlItem.setInputText(Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement),text).toString());
            }
        });
        // Starts with an empty replacement until the first edit or mode selection fills it.
        computedUrlItem = addText(R.layout.material_formitem_textview,
                Phrase.from(R.string.smm_devident_computed_url).put(getEIString(R.string.smm_devident_computed_url_replacement),"").toString());
    }

    /**
     * Only POST and GET are offered. Selecting POST here keeps the spinner in line with the
     * default value of selectedMethod.
     */
    private void addMethodChooser(){
        ArrayList<WebService.HTTP_METHOD> availableMethods = new ArrayList<>();
        availableMethods.add(WebService.HTTP_METHOD.POST);
        availableMethods.add(WebService.HTTP_METHOD.GET);
        methodChooser = addSpinner(getEIString(R.string.smm_devident_http_type), availableMethods, new EISpinnerFormItem.OnItemSelectedListener<WebService.HTTP_METHOD>() {
            @Override
            public void onItemSelected(WebService.HTTP_METHOD method) {
                selectedMethod = method;
            }
        });
        methodChooser.getWidget().setSelection(availableMethods.indexOf(WebService.HTTP_METHOD.POST));
    }

    private void addLoginItems(){
        // If reading the stored flag throws, the exception is ignored and the checkbox starts
        // ticked. When nothing is stored, the fallback passed to the read is FALSE.
        boolean useLogin = true;
        try {
            useLogin = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.USE_AUTH",
                    new TypeToken<Boolean>(){},Boolean.FALSE);
        }catch (Exception e){}

        useLoginItem = addCheckbox(getEIString(R.string.smm_devident_use_auth), useLogin);
        login = addLogin(getEIString(R.string.smm_devident_login));
        password = addPassword(getEIString(R.string.smm_devident_password));
        login.setVisible(useLogin);
        password.setVisible(useLogin);
        // Reacts only to the checkbox. The mode's auth flag is applied by the mode listener, which
        // also hides the checkbox when the mode disallows auth.
        useLoginItem.getWidget().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                login.setVisible(isChecked);
                password.setVisible(isChecked);
            }
        });
    }

    /**
     * Reads the keys that formWasValidated and callSpidService write. A NullPreferencesException
     * skips every remaining restore, including the mode selection.
     */
    private void setDefaultValues() {
        try {
            // The root field is set even when the stored value is null. The login, password and
            // URL fields are filled only when their stored text is non-empty.
            rootUrlItem.setInputText(getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", new TypeToken<String>(){},null));
            String memId = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.USERNAME", new TypeToken<String>(){},null);
            if (!TextUtils.isEmpty(memId)) {
                login.setInputText(memId);
            }

            String passwordId = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.PASSWORD", new TypeToken<String>(){},null);
            if (!TextUtils.isEmpty(passwordId)) {
                password.setInputText(passwordId);
            }

            String lastUrl = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.LAST_URL", new TypeToken<String>(){},null);
            if (lastUrl != null && lastUrl.length() != 0) {
                urlItem.setInputText(lastUrl);
            }

            String lastMode = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.LAST_MODE", new TypeToken<String>(){},null);
            int lastModeIndex = 0;
            // The stored mode is compared with toString, which is the resource detail text. Text
            // that matches no constant, such as text saved under another language, leaves index 0,
            // which is RELATIVE.
            if (lastMode != null && lastMode.length() != 0) {
                for (int i = 0; i < StringUrlPrefix.values().length; i++) {
                    StringUrlPrefix prefix = StringUrlPrefix.values()[i];
                    if(prefix.toString().equals(lastMode)){
                        lastModeIndex = i;
                    }
                }
            }
            callChooser.getWidget().setSelection(lastModeIndex);
        } catch (NullPreferencesException e) {}
	}

    @Override
    public void formWasValidated() {
        // Credentials matter only when the mode allows auth and the box is ticked. A value such as
        // "  " trims to length 0 and blocks submission with a dialog.
        if (selectedPrefix.canUseAuth && useLoginItem.isChecked() && (password.getInputText() == null || password.getInputText().trim().length() == 0 || login.getInputText() == null
                    || login.getInputText().trim().length() == 0)) {
            showDefaultInfoDialog(getEIString(R.string.smm_devident_empty_field));
            return;
        }

        try {
            // In both branches the root URL is stored after cleanSession.
            getPreferences().cleanSession();
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", rootUrlItem.getInputText());
            if (selectedPrefix.canUseAuth && useLoginItem.isChecked()) {
                // An empty string is turned into null, so callIDE receives either a non-empty URL
                // or null.
                String customUrl = getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.CUSTOM_AUTH_URL", (String) null);
                if ("".equals(customUrl)) {
                    customUrl = null;
                }
                callIDE(customUrl, login.getInputText(), password.getInputText());
            } else {
                callSpidService();
            }
        } catch (NullPreferencesException e) {
        }
    }

    @Override
    public void buttonClicked(Button button, EIButtonType buttonType) {
        if(buttonType == EIButtonType.CANCEL){
            showDefaultInfoDialog(getEIString(R.string.smm_devident_emulator_usage));
        }else if(buttonType == EIButtonType.MODIFY){
            //Move to advanced options
            getEIActivity().addOrReplaceSingleFragment(SMMAdvancedConfigFragment.class, true);
        }
    }

    /**
     * Called only from formWasValidated, with login and password text that is not blank after
     * trimming.
     */
    protected abstract void callIDE(@Nullable String customUrl, @NonNull String username, @NonNull String password);

    /**
     * callSpidService calls this with the root field text before the request is built.
     */
    public abstract void setRootUrl(String rootUrl);

    /**
     * The values are stored before the request so that the next setDefaultValues restores this
     * URL, mode and checkbox state. A storage failure does not stop the request.
     */
    protected void callSpidService() {
        try {
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.LAST_URL", urlItem.getInputText());
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.LAST_MODE", selectedPrefix.toString());
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.USE_AUTH", useLoginItem.isChecked());
            getPreferences().storeObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", rootUrlItem.getInputText());
        } catch (NullPreferencesException e) {}
        setRootUrl(rootUrlItem.getInputText());
        String url = urlItem.getInputText();
        // LOCAL also maps to the RELATIVE link type. It differs from RELATIVE only in offering a
        // method choice and no auth.
        SpidLink spidLink = new SpidLink(url, selectedPrefix.type);
        // For the other modes the link keeps whatever method SpidLink defaults to.
        if (selectedPrefix.canChooseHTTPMethod) {
            spidLink.setMethod(selectedMethod);
        }
        SpidUtils.callSpidWebService(this, spidLink, null, this, getView());
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface service) {
        // The response is dropped when getEIActivity returns null, since there is then no host to
        // start SpidActivity from.
        if (getEIActivity() != null) {
            SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
        }
    }

    @Override
    public void onError(WebServiceException e, WebService webService) {
        super.onError(e, webService);
        // Only FILE-mode errors add a dialog on top of the handling in super.onError.
        if(selectedPrefix.type == SpidLink.SpidLinkType.FILE && getEIActivity()!= null){
            showDefaultErrorDialog(getEIActivity().getErrorMessageForException(e));
        }
    }

    /**
     * URL modes offered by the mode chooser
     */
    public enum StringUrlPrefix{
        /**
         * Arguments are the detail text resource, link type, canUseAuth and canChooseHTTPMethod.
         * RELATIVE allows auth only, FILE allows neither, and LOCAL allows the method choice only.
         */
        RELATIVE(R.string.smm_devident_scheme_relative_detail,SpidLink.SpidLinkType.RELATIVE,true,false),
        FILE(R.string.smm_devident_scheme_file_detail,SpidLink.SpidLinkType.FILE,false,false),
        LOCAL(R.string.smm_devident_scheme_local_detail,SpidLink.SpidLinkType.RELATIVE,false,true);

        StringUrlPrefix(int detailResId, SpidLink.SpidLinkType type, boolean canUseAuth, boolean canChooseHTTPMethod){
            this.canUseAuth = canUseAuth;
            this.canChooseHTTPMethod = canChooseHTTPMethod;
            // Resolved once when the enum is first loaded, so the text stays in the language that
            // was active at that moment.
            this.detail = EIApplication.getResourcesContext().getString(detailResId);
            this.type = type;
        }

        /**
         * Mean that this SpidLink can authenticate
         */
        private boolean canUseAuth;
        /**
         * Controls both whether methodChooser is visible and whether callSpidService calls
         * setMethod on the link.
         */
        private boolean canChooseHTTPMethod;
        private String detail;
        private SpidLink.SpidLinkType type;

        @Override
        public String toString(){
            // This text is also the value stored under LAST_MODE, which setDefaultValues matches
            // against to restore the mode.
            return detail;
        }
    }
}
