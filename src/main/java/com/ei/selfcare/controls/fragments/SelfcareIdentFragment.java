/*
 * Builds the login screen: a phone-number login and a password, both prefilled from
 * SelfcarePreferences, two linked checkboxes, SPID help links, and a warning when mobile data
 * seems switched on but not connecting. Submitting either opens the diagnosis screen, when that
 * warning is shown, or calls IDE. onIDEResponse saves the credentials and checkbox choices and
 * requests user info. Its response leads to callSPID, which loads the home page or the
 * notification URL given through newBundle. onSpidServiceResponse finishes the activity when that
 * post-login page returns, and onResume goes straight to callSPID when preferences already report
 * an authenticated session.
 */
package com.ei.selfcare.controls.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.dialogs.EILoadingDialog;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareDiagnosisActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.IDE.IDEService;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.WebServiceException;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SelfcareIdentFragment extends SMMFormTemplate implements IDEListener, SpidWebServiceListener, UserInfosListener {

    /**
     * Argument key for the optional notification URL. When it is present, fillForm adds a notice
     * row at the top, and callSPID opens that URL instead of the home page unless fromDeepLink is
     * set.
     */
    private static final String SPID_NOTIFICATION_URL = "com.ei.selfcare.controls.fragments.SelfcareIdentFragment.SPID_NOTIFICATION_URL";

    private EILoadingDialog loadingDialog;
    private EITextInputFormItem login;
    private EITextInputFormItem password;
    /**
     * Set only in onResume for an already authenticated session. It makes callSPID ignore the
     * notification URL and makes onSpidServiceResponse finish the activity on any SPID response.
     */
    private boolean fromDeepLink;
    /**
     * Decided once in fillForm. When true, the button is labelled as a problem solver and both
     * validation outcomes lead to startDiagnosis instead of a login.
     */
    private boolean needApn;
    private EICheckboxFormItem rememberPasswd;
    private EICheckboxFormItem stayConnected;

    /**
     * Handle of the post-login SPID request, compared by identity in onSpidServiceResponse. The
     * footer links also call SPID, but their handles are not stored, so their responses never
     * close the activity through this check.
     */
    private SpidWebServiceInterface postIdentWs;

    /**
     * Builds the arguments for this fragment; getNotifUrl reads the value back.
     */
    public static Bundle newBundle(String spidNotificationUrl) {
        Bundle b = new Bundle();
        b.putString(SPID_NOTIFICATION_URL, spidNotificationUrl);
        return b;
    }

    @Override
    public int getFormLayout() {
        return R.layout.ident_form;
    }

    @Override
    public void onViewCreatedWithCache(View v, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(v, savedInstanceState);

        fillForm();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Déjà authentifié : on charge directement la page SPID
        try {
            if (getPreferences().isAuthenticated()) {
                fromDeepLink = true;
                // The flag is set before callSPID so the home URL is used and the first SPID
                // response closes the activity, even when a notification URL was passed.
                callSPID();
            }
        } catch (NullPreferencesException e) {
            // Ignore
        }
    }

    private void fillForm() {

        if (getArguments() != null && getArguments().containsKey(SPID_NOTIFICATION_URL)) {
            addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_notification), null);
        }

        // Rétro-compat
        if (TextUtils.isEmpty(SelfcarePreferences.getLogin())) {
            // Legacy preferences are loaded only while no login is stored.
            SelfcarePreferences.loadOldCompatPreferences(getContext());
        }

        login = addTextInput(getEIString(R.string.selfcare_ident_login), null, EITextInputFormItem.EIInputType.PHONE, R.drawable.ic_person);
        // The stored password is non-empty only if an earlier login kept it; see onIDEResponse.
        login.setInputText(SelfcarePreferences.getLogin());
        login.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));

        password = addTextInput(getEIString(R.string.selfcare_ident_pwd), null, EITextInputFormItem.EIInputType.PASSWORD, R.drawable.ic_lock);
        password.setInputText(SelfcarePreferences.getPasswd());
        password.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), getEIString(R.string.common_error_mandatory_field));

        // Il appelle Spid
        addText(R.layout.item_generic_footernote, R.id.text, getEIString(R.string.selfcare_ident_forgotten_passwd), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpidLink spidLink = new SpidLink(getEIString(R.string.forgotten_passwd_url), SpidLink.SpidLinkType.RELATIVE);
                spidLink.setMethod(WebService.HTTP_METHOD.GET);
                SpidUtils.callSpidWebService(SelfcareIdentFragment.this, spidLink, null, SelfcareIdentFragment.this, view);
            }
        });

        // Sauvegarde des identifiants
        rememberPasswd = addCheckbox(getEIString(R.string.selfcare_ident_remember_passwd), SelfcarePreferences.isRememberPasswd());
        stayConnected = addCheckbox(getEIString(R.string.selfcare_ident_stay_connected), SelfcarePreferences.isStayConnected());

        // These two listeners keep one rule: stay connected implies remember password. Unchecking
        // remember also unchecks stay connected, and checking stay connected also checks remember.
        rememberPasswd.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object o) {
                if (Boolean.FALSE.equals(o)) {
                    stayConnected.getWidget().setChecked(false);
                }
            }
        });

        stayConnected.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object o) {
                if (Boolean.TRUE.equals(o)) {
                    rememberPasswd.getWidget().setChecked(true);
                }
            }
        });

        EITextViewFormItem alert;

        // Alerte si apn mal configuré
        if (needApnConfiguration()) {
            needApn = true;
            // The notice row is recoloured with the alert colour and gets a visible warning icon,
            // so it stands apart from the plain text rows.
            alert = addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_alertapn), null);
            ((TextView) alert.getLayout().findViewById(R.id.title)).setTextColor(ContextCompat.getColor(getContext(), R.color.alert));
            ImageView icon = (ImageView) alert.getLayout().findViewById(R.id.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.alert));
            icon.setImageResource(R.drawable.ic_warning);
        } else {
            needApn = false;
        }

        // Bouton valider
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.item_generic_button_eit, R.id.button, needApn ? getEIString(R.string.selfcare_action_solve_problem) : getEIString(R.string.selfcare_action_connexion), null, null);

        addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_useful_number), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpidLink spidLink = new SpidLink(getEIString(R.string.useful_number_url), SpidLink.SpidLinkType.RELATIVE);
                spidLink.setMethod(WebService.HTTP_METHOD.GET);
                SpidUtils.callSpidWebService(SelfcareIdentFragment.this, spidLink, null, SelfcareIdentFragment.this, view);
            }
        });

        addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_faq), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpidLink spidLink = new SpidLink(getEIString(R.string.faq_url), SpidLink.SpidLinkType.RELATIVE);
                spidLink.setMethod(WebService.HTTP_METHOD.GET);
                SpidUtils.callSpidWebService(SelfcareIdentFragment.this, spidLink, null, SelfcareIdentFragment.this, view);
            }
        });

        addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_terms_and_conditions), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    startActivity(SelfcareTermsAndConditionsActivity.newIntent(getActivity(), false));
                }
            }
        });

        addText(R.layout.item_generic_simple, R.id.title, getEIString(R.string.selfcare_ident_cgu), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpidLink spidLink = new SpidLink(getEIString(R.string.cgu_url), SpidLink.SpidLinkType.RELATIVE);
                spidLink.setMethod(WebService.HTTP_METHOD.GET);
                SpidUtils.callSpidWebService(SelfcareIdentFragment.this, spidLink, null, SelfcareIdentFragment.this, view);
            }
        });

        // Connexion automatique si "rester connecté" est actif avec un mot de passe mémorisé, hors retour de déconnexion
        if (!getEIActivity().isStartedAfterDisconnect() && SelfcarePreferences.isStayConnected()
            && SelfcarePreferences.getPasswd() != null && !SelfcarePreferences.getPasswd().isEmpty()) {
            // The call uses the stored credentials, and the fields were prefilled with the same
            // values. This matters because onIDEResponse saves what the fields hold, not what was
            // sent.
            callIDE(this, SelfcarePreferences.getLogin(), SelfcarePreferences.getPasswd());
        }
    }

    /**
     * Inflates one row, puts the text into the view holderId, and makes the whole row clickable.
     * The chevron is shown only when the layout has one and a listener is given. A null listener
     * leaves the row as plain text.
     */
    private EITextViewFormItem addText(int layout, int holderId, CharSequence text, View.OnClickListener listener) {
        View view = getViewRoot(layout);
        TextView textView = (TextView) view.findViewById(holderId);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        view.setOnClickListener(listener);
        View chevron = view.findViewById(R.id.spid_technical_chevron);
        if (chevron != null && listener != null) {
            chevron.setVisibility(View.VISIBLE);
        }

        // Add ripple effect
        TypedValue outValue = new TypedValue();
        // The theme's selectableItemBackground gives touch feedback. It is applied to every row,
        // clickable or not.
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);

        EITextViewFormItem item = new EITextViewFormItem(textView, view);
        return addTextItem(item);
    }

    @Override
    public Integer getValidateButtonLayoutId() {
        return R.layout.item_generic_button_eit;
    }

    @Override
    public void formWasValidated() {

        if (needApn) {
            startDiagnosis();
        } else {
            // Error marks from an earlier attempt are cleared before the new request.
            login.setInError(false);
            password.setInError(false);
            callIDE(this, login.getInputText(), password.getInputText());
        }
    }

    @Override
    public void formValidationFailed(ArrayList<EIFormError> errors) {
        // While the APN warning is shown, empty mandatory fields do not block the way to
        // diagnosis.
        if (needApn) {
            startDiagnosis();
        } else {
            super.formValidationFailed(errors);
        }
    }

    private void startDiagnosis() {
        Intent i = new Intent(getEIActivity(), SelfcareDiagnosisActivity.class);
        startActivity(i);
        // Finishing the activity means going back does not return to this form.
        getEIActivity().finish();
    }

    protected void callIDE(IDEListener listener, String login, String passwd) {
        // Any earlier dialog is dismissed so repeated submissions do not stack dialogs. The new
        // one stays up through the IDE, user-info and SPID calls, until onSpidServiceResponse
        // dismisses it or onError hides it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = showDefaultLoadingDialog(getEIString(R.string.common_loading_message));
        String url = getEIString(R.string.ide_webservice_url);
        IDEService service = new IDEService(url, login, passwd, ManifestUtils.getVersionName(getActivity()), listener);
        callMainWebService(service, WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
    }

    /**
     * Persists the login and both checkbox states, starts the session timer, then chains the
     * user-info request. Its response continues in onUserInfosResponse.
     */
    @Override
    public void onIDEResponse(int verStatus, String verMsg, String verUrl) {
        Bundle analyticBundle = new Bundle();
        analyticBundle.putBoolean("memorisation_mot_de_passe", rememberPasswd.isChecked());
        Bundle analyticBundle2 = new Bundle();
        analyticBundle2.putBoolean("rester_connecte", stayConnected.isChecked());

        SelfcarePreferences.setLogin(login.getInputText());
        // Example: with remember and stay connected both unchecked, the password is stored as "".
        // At the next fillForm, auto-login then does not fire, because it requires a non-empty
        // stored password.
        if (!rememberPasswd.isChecked() && !stayConnected.isChecked()) {
            SelfcarePreferences.setPasswd("");
        } else {
            SelfcarePreferences.setPasswd(password.getInputText());
        }
        SelfcarePreferences.setRememberPasswd(rememberPasswd.isChecked());
        SelfcarePreferences.setStayConnected(stayConnected.isChecked());
        try {
            // A failure to start the session timer is swallowed, so the login flow still moves on
            // to user info.
            getPreferences().initializeSessionTimer();
        } catch (Exception e) {
            // Ignore
        }

        UserInfosService infosService = new UserInfosService(getEIString(R.string.infos_utilisateur_service_url), this);
        callMainWebService(infosService, WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
    }

    @Override
    public void onUserInfosResponse(UserInfosService webService, UserInfosResponse responseData) {
        SelfcarePreferences.setUserInfo(responseData.getUser());
        callSPID();
    }

    /**
     * Chooses the URL. Example: with a notification URL in the arguments and fromDeepLink false,
     * that URL is loaded; with fromDeepLink true or no URL, home_url is loaded.
     */
    private void callSPID() {
        String url = getString(R.string.home_url);
        if (!fromDeepLink && getNotifUrl() != null) {
            url = getNotifUrl();
        }
        SpidLink spidLink = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);
        spidLink.setMethod(WebService.HTTP_METHOD.GET);
        // The returned handle is kept so onSpidServiceResponse can recognise this exact request
        // among other SPID calls.
        postIdentWs = SpidUtils.callSpidWebService(this, spidLink, null, this, getView());
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface service) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Si on vient depuis un deeplink, ou sans notification une fois la page post-identification chargée, on ferme l'activité
        if (fromDeepLink || getNotifUrl() == null && service == postIdentWs && spidResponse.getReturnCode() == 0) {
            postIdentWs = null;
            getEIActivity().finish();
        }

        // The base template still receives the response, even after finish was requested.
        super.onSpidServiceResponse(spidResponse, service);
    }


    @Override
    public void onError(WebServiceException exception, WebService webservice) {
        // Clearing the handle means a later SPID response cannot match a failed attempt.
        postIdentWs = null;
        forceHideMainAndLoadingDialogs();
        super.onError(exception, webservice);
    }

    public String getNotifUrl() {
        return getArguments() != null ? getArguments().getString(SPID_NOTIFICATION_URL) : null;
    }

    /**
     * Returns true only when all of these hold: no diagnosis has been run, there is no connected
     * active network, the SIM state is not absent, mobile data is reported enabled, and the data
     * state is disconnected. In other words, data is switched on but does not connect.
     */
    private boolean needApnConfiguration() {

        // Diagnostic déjà effectué
        if (SelfcarePreferences.isDiagnosisAlreadyRun()) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean hasNetwork = netInfo != null && netInfo.isConnected();

        if (hasNetwork) {
            return false;
        }

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Only SIM_STATE_ABSENT counts as missing; unknown or locked states pass this check.
        boolean hasSimCard = tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;

        if (!hasSimCard) {
            return false;
        }

        try {
            // getMobileDataEnabled is not part of the public SDK, so it is reached by reflection.
            // If the method is missing or the call throws, the catch returns false and no warning
            // is shown.
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            boolean mobileDataEnabled = (Boolean) method.invoke(cm);
            if (!mobileDataEnabled) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        int dataState = tm.getDataState();
        return dataState == TelephonyManager.DATA_DISCONNECTED;
    }
}
