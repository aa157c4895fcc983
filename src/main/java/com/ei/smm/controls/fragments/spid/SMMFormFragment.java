/*
 * Shows a Spid form in one of two validation styles, chosen by the project configuration: in-form
 * buttons, or a toolbar validate item with a cancel navigation icon. In toolbar mode the validate
 * and cancel actions are kept in fields. onCreateOptionsMenu reads the validate action, and
 * addCancelAction installs the cancel action both when the actions arrive and on attach. Text-like
 * inputs show their label as the TextInputLayout hint instead of a separate title. Per-item error
 * and visibility states are pushed into holder views, and dynamic refresh callbacks drive a small
 * state that toggles the loading and error views.
 */
package com.ei.smm.controls.fragments.spid;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.smm.R;
import com.ei.smm.configuration.ProjectConfiguration;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;

public class SMMFormFragment extends SMMFormTemplate {

    /**
     * State of the dynamic refresh shown by the form; only updateDynamicDisplayView reads it.
     */
    public enum DynamicLoadingState {
        IDLE,
        LOADING,
        ERROR
    }

    private DynamicLoadingState dynamicLoadingState = DynamicLoadingState.IDLE;
    /**
     * Retry handler from the last refresh error; later states do not clear it, but they hide the
     * error view that carries it.
     */
    private View.OnClickListener dynamicRetryListener = null;
    /**
     * Set only in toolbar mode; when buttons are used these stay null, so neither the validate
     * menu item nor the cancel icon appears.
     */
    private SpidAction validateAction;
    private SpidAction cancelAction;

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

    @Override
    protected void onValidateCancelButtonsRequested(SpidAction formSpidValidate, SpidAction formSpidCancel) {
        if (ProjectConfiguration.useButtonsForValidation()) {
            String validateLabel = null;
            if (formSpidValidate != null) {
                validateLabel = formSpidValidate.getTitle();
            }

            String cancelLabel = null;
            if (formSpidCancel != null) {
                cancelLabel = formSpidCancel.getTitle();
            }

            // A missing action leaves its label null.
            addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation,
                    validateLabel, cancelLabel, null);
        }
        else{
            validateAction = formSpidValidate;
            cancelAction = formSpidCancel;

            // Without an activity the actions are only stored; onAttach installs the cancel icon
            // later, and the validate item appears when the options menu is next built.
            if(getEIActivity() != null) {

                addCancelAction();

                // Makes onCreateOptionsMenu run again so the validate item picks up the stored
                // action.
                getEIActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        if(validateAction != null) {
            inflater.inflate(R.menu.menu_validate, menu);

            MenuItem item = menu.findItem(R.id.validate);
            item.setTitle(validateAction.getTitle());
            // The action's local icon name is resolved to a drawable id through the activity.
            item.setIcon(ResourcesUtils.getDrawableId(getEIActivity(), validateAction.getLocalIcon()));

            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    validateForm();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Installs the cancel navigation for actions stored before the fragment was attached.
        addCancelAction();
    }

    private void addCancelAction(){
        // Replaces the toolbar's navigation icon and click handler; a tap follows the cancel
        // action's link with this fragment as the handler.
        if(cancelAction != null){
            getEIActivity().getToolbar().setNavigationIcon(ResourcesUtils.getDrawableId(getEIActivity(), cancelAction.getLocalIcon()));
            getEIActivity().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpidUtils.handleLinkClick(cancelAction.getLink(), null, SMMFormFragment.this, v);
                }
            });
        }
    }

    @Override
    protected void customizeInput(SpidItem item, SpidInput input, View inputView, SpidInput.SpidInputType inputType, int inputLayoutId, View holderView, int holderLayoutId) {

        super.customizeInput(item, input, inputView, inputType, inputLayoutId, holderView, holderLayoutId);

        // Only number, password and text inputs get the hint treatment; other types keep the
        // template's layout as is.
        switch (input.getType()) {
            case NUMBER:
            case PASSWORD:
            case TEXT:
                boolean isPlaceholder = !TextUtils.isEmpty(input.getPlaceholder());
                final TextInputLayout til = (TextInputLayout) inputView.findViewById(R.id.input_TIL);
                final TextView title = (TextView) holderView.findViewById(R.id.title);
                // Hint animation is turned on only after TEXT_INPUT_LAYOUT_ANIMATION_DELAY, after
                // the initial hint below has already been set.
                til.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        til.setHintAnimationEnabled(true);
                    }
                }, TEXT_INPUT_LAYOUT_ANIMATION_DELAY);

                //Without a placeholder, the title tv is hidden and its text is used as the text input layout hint.
                if (!isPlaceholder) {
                    title.setVisibility(View.GONE);
                    // Later changes to the title text are copied into the hint, and the title is
                    // kept hidden.
                    title.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            til.setHint(s);

                            title.setVisibility(View.GONE);
                        }
                    });
                }
                // A placeholder takes priority over the title: an input with placeholder "Email"
                // shows "Email" as its hint even if its title differs.
                til.setHint(isPlaceholder ? input.getPlaceholder() : title.getText());
        }
    }

    @Override
    public void onDynamicRefreshOver() {
        dynamicLoadingState = DynamicLoadingState.IDLE;
        updateDynamicDisplayView();
    }
    @Override
    public void onDynamicRefreshRunning() {
        dynamicLoadingState = DynamicLoadingState.LOADING;
        updateDynamicDisplayView();
    }
    @Override
    public void onDynamicRefreshError(View.OnClickListener retryClickListener) {
        dynamicLoadingState = DynamicLoadingState.ERROR;
        dynamicRetryListener = retryClickListener;
        updateDynamicDisplayView();
    }

    private void updateDynamicDisplayView() {
        // Callbacks may arrive while no view exists; nothing changes then, and the stored state is
        // applied on the next callback that finds a view.
        if (getView() != null) {
            int errorVisibility = View.GONE;
            int loadingVisibility = View.GONE;
            // IDLE leaves both views gone; ERROR shows only the error view and LOADING only the
            // loading view.
            switch (dynamicLoadingState) {
                case ERROR:
                    errorVisibility = View.VISIBLE;
                    break;
                case LOADING:
                    loadingVisibility = View.VISIBLE;
                    break;
                case IDLE:
                    break;
                default:
                    break;
            }
            View errorView = getView().findViewById(R.id.dynamic_loading_error);
            // The retry listener is bound again on every update, so a tap on the error view runs
            // the latest retry handler.
            errorView.setOnClickListener(dynamicRetryListener);
            errorView.setVisibility(errorVisibility);
            View loadingView = getView().findViewById(R.id.dynamic_loading_running);
            loadingView.setVisibility(loadingVisibility);
        }
    }

    @Override
    public void updateErrorState(SpidItem spidItem, View holderView) {
        if(holderView != null){

            // Only an item with exactly one input of a text-like type shows its error inside the
            // TextInputLayout; every other item falls through to the holder's error text view.
            if (spidItem.getInputs() != null && spidItem.getInputs().size() == 1) {
                switch (spidItem.getInputs().get(0).getType()) {
                    case NUMBER:
                    case PASSWORD:
                    case TEXT:
                        TextInputLayout textInputLayout = (TextInputLayout) holderView.findViewById(R.id.input_TIL);
                        textInputLayout.setError(spidItem.getError());
                        // A null or empty error turns error display off.
                        textInputLayout.setErrorEnabled(!TextUtils.isEmpty(spidItem.getError()));
                        return;
                }
            }

            View error = holderView.findViewById(R.id.error);
            // A holder without an error TextView is left unchanged.
            if(error != null && error instanceof TextView){
                if(!TextUtils.isEmpty(spidItem.getError())){
                    ((TextView) error).setText(spidItem.getError());
                    error.setVisibility(View.VISIBLE);
                }
                else{
                    error.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void updateVisibilityState(SpidItem spidItem, View holderView) {
        if(holderView != null){
            // Any visibility other than VISIBLE uses GONE, so the holder is removed from layout
            // rather than only hidden.
            holderView.setVisibility(spidItem.getVisibility() == SpidItem.SpidVisibility.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
