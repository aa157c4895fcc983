/*
 * Base class for one form field bound to a view. Subclasses supply getObject, the value
 * requirements check, and getValue, the value sent by toRequestParameter. saveValue and
 * setValueFrom copy a value between item instances through rawRestoreValue. isValid runs each
 * requirement against getObject and appends one EIFormError per failure. Listeners are stored
 * here, while subclasses fire them on changes. A per-item map can swap view ids.
 */
package com.ei.form.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;
import com.ei.form.requirements.message.EIRequirementErrorMessageHolder;
import com.ei.form.requirements.message.EIRequirementErrorMessageSimple;
import com.ei.webservice.RequestParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class EIGenericFormItem {

    private CharSequence errorMessage;

    private Serializable rawRestoreValue;
    private ArrayList<EIRequirement> requirements = new ArrayList<EIRequirement>();
    private View layout = null;
    /**
     * Null when the single-argument constructor is used, so setTitle requires the two-argument
     * constructor with a non-null title.
     */
    private final TextView title;
    private boolean inError = false;
    private ArrayList<EIFormItemListener> listeners = new ArrayList<EIFormItemListener>();
    /**
     * Maps an original view id to a replacement id for this item; getEIViewId reads it.
     */
    private final SparseIntArray eiNewIdMap = new SparseIntArray();

    public abstract Object getObject();
    public abstract Object getValue();
    public abstract void saveValue();
    public abstract boolean isEmpty();
    public abstract void setValueFrom(EIGenericFormItem sameItem);

    public EIGenericFormItem(View layout) {
        this.layout = layout;
        title = null;
    }

    public EIGenericFormItem(View layout, TextView title) {
        this.layout = layout;
        this.title = title;
    }

    public void setErrorMessage(CharSequence errorMessage){
        this.errorMessage = errorMessage;
    }

    public CharSequence getErrorMessage(){return this.errorMessage;}

    public View getLayout() {
        return layout;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String t) {
        title.setText(t);
    }


    public ArrayList<EIRequirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(ArrayList<EIRequirement> requirements) {
        this.requirements = requirements;
    }

    public Serializable getRawRestoreValue() {
        return rawRestoreValue;
    }

    public void setRawRestoreValue(Serializable rawRestoreValue) {
        this.rawRestoreValue = rawRestoreValue;
    }

    public void addRequirement(EIRequirement requirement) {
        requirements.add(requirement);
    }

    /**
     * Array and list overloads append in order and keep duplicates.
     */
    public void addRequirement(EIRequirement[] requirements) {
        for(EIRequirement req : requirements) {
            this.requirements.add(req);
        }
    }

    public void addRequirement(List<EIRequirement> requirements) {
        this.requirements.addAll(requirements);
    }

    public void addRequirement(final EIRequirement requirement, final String errorMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageSimple(errorMessage));
    }

    public void addRequirement(final EIRequirement requirement, final String emptyMessage, final String badMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageEmptyOrBad(emptyMessage, badMessage));
    }

    /**
     * The requirement is wrapped so isValid can attach its error message to the EIFormError it
     * produces.
     */
    public void addRequirement(final EIRequirement requirement, final EIRequirementErrorMessage eiRequirementErrorMessage) {

        requirements.add(new EIRequirementErrorMessageHolder(requirement, eiRequirementErrorMessage));
    }

    public void removeAllRequirements() {
        requirements.clear();
    }

    /**
     * A fresh EIFormError is built for each requirement but added only on failure, and errors is
     * only appended to, never cleared. For example, with three requirements of which two fail, two
     * errors are added and false is returned.
     */
    public boolean isValid(ArrayList<EIFormError> errors) {

        boolean result = true;

        for(EIRequirement requirement : requirements) {

            EIFormError error = new EIFormError(this);
            if(!requirement.isObjectValid(getObject(), error)) {

                // Plain requirements still add their error, just without a message attached.
                if(requirement instanceof EIRequirementErrorMessageHolder) {
                    error.setRequirementErrorMessage(((EIRequirementErrorMessageHolder) requirement).getEiRequirementErrorMessage());
                }
                errors.add(error);
                result = false;
            }
        }

        return result;
    }

    public RequestParameter toRequestParameter(String key) {

        // Uses getValue rather than getObject, so the sent value can differ from the validated
        // one.
        return new RequestParameter(key, getValue());
    }

    public ArrayList<EIFormItemListener> getListeners() {
        return listeners;
    }

    public void addListener(EIFormItemListener eiFormItemListener) {

        // Duplicates are rejected through contains, which uses equals.
        if(!getListeners().contains(eiFormItemListener)) {
            getListeners().add(eiFormItemListener);
        }
    }


    public interface EIFormItemListener {

        public void onItemValueChanged(Object newValue);
    }


    public enum EIInputMethod {
        KEYBOARD,
        OTHER
    }

    /**
     * Default OTHER, with showInputMethod and hideInputMethod doing nothing; keyboard-based items
     * override all three.
     */
    public EIInputMethod getInputMethod() {
        return EIInputMethod.OTHER;
    }

    public void showInputMethod() {

    }


    public void hideInputMethod() {

    }


    public boolean isUserEditable() {
        return true;
    }

    public void setVisible(boolean visible) {
        if(visible) {
            this.layout.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the item from layout space, unlike INVISIBLE.
            this.layout.setVisibility(View.GONE);
        }

    }


    /**
     * Base flag only; subclasses can override both accessors to use their widget's own error
     * state.
     */
    public void setInError(boolean inError) {
        this.inError = inError;
    }

    public boolean isInError() {
        return inError;
    }

    /**
     * Set an EI view Id for current form item
     *
     * @param originalViewId id of the view
     * @param newViewId new view ID
     */
    public void setNewEIViewId(int originalViewId, int newViewId) {
        eiNewIdMap.put(originalViewId, newViewId);
    }

    /**
     * Retrieve EI view Id for current form item
     *
     * @param originalViewId view identifier
     * @return EI view ID if found, original ID otherwise
     */
    public int getEIViewId(int originalViewId) {
        // SparseIntArray.get returns 0 for a missing key, so an unmapped id or one mapped to zero
        // or a negative value falls back to the original. For example, with no entry for 42, get
        // returns 0 and 42 is returned.
        int eiId = eiNewIdMap.get(originalViewId);

        if(eiId <= 0) {
            eiId = originalViewId;
        }

        return eiId;
    }
}
