/*
 * Integer form item on a SeekBar covering min to max in step increments. The bar's progress runs
 * from 0 to max-min, and on each change the current value becomes min plus progress rounded down
 * to a multiple of step. The label is updated and listeners are told the new value. getValue
 * returns that stepped value, while getObject returns the SeekBar for requirements. saveValue and
 * setValueFrom carry the raw progress instead.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

public class EISeekBarFormItem extends EIGenericFormItem implements EIWidgetInterface<SeekBar>, EIFormItemEditableInterface {

    private final SeekBar seekBar;
    private final TextView valueTV;

    private int currentSeekbarValue;

    private int stepSeekbarValue;
    private int minSeekbarValue;
    private int maxSeekbarValue;

    /**
     * When true, changes not made by the user update the value and label but do not notify
     * listeners; when false, every change notifies.
     */
    boolean ignoreNoneUserUpdate = false;

    /**
     *
     * @param seekBar widget
     * @param title title for the form item
     * @param value text view showing the seek bar value
     * @param layout layout for the form item
     * @param max maximum value of the seek bar
     * @param min minimum value of the seek bar
     * @param step step value of the seek bar
     */
    public EISeekBarFormItem(final SeekBar seekBar, final TextView title, final TextView value, final View layout,
                             final int max, final int min,
                             final int step) {
        super(layout, title);
        this.seekBar = seekBar;

        // Runs before valueTV is assigned, which is fine because resetMinMaxStep never touches the
        // label; the current value starts at 0 and is moved to min if 0 lies outside the range.
        resetMinMaxStep(min, max, step);

        this.valueTV = value;
        // The label starts at min without reading the bar's progress.
        valueTV.setText(String.valueOf(getMinSeekbarValue()));


        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The raw value is stored first because getSeekbarSteppedProgress derives the
                // offset from it; the second call snaps it. For example, with min 10, step 5 and
                // progress 7, the value is 17, then (7/5)*5 = 5, then 15.
                setCurrentSeekbarValue(getMinSeekbarValue() + progress);
                setCurrentSeekbarValue(getMinSeekbarValue() + getSeekbarSteppedProgress());
                valueTV.setText(String.valueOf(getCurrentSeekbarValue()));

                if (fromUser || !ignoreNoneUserUpdate) {
                    for(EIFormItemListener eiFormItemListener : getListeners()) {
                        eiFormItemListener.onItemValueChanged(getCurrentSeekbarValue());
                    }
                }
            }
        });
    }

    /**
     * this method allow modification of the value of the item without inform the listeners of the modification
     * if this option is set to true, the update of the value is silent for the listeners unless made by the user
     * @param ignoreNoneUserUpdate
     */
    public void setIgnoreNoneUserUpdate(boolean ignoreNoneUserUpdate) {
        this.ignoreNoneUserUpdate = ignoreNoneUserUpdate;
    }

    public void resetMinMaxStep(int min, int max, int step) {
        setStepSeekbarValue(step);
        setMinSeekbarValue(min);
        setMaxSeekbarValue(max);

        // Only an out-of-range current value is reset to min; the bar's progress and the label are
        // not moved here.
        if(getCurrentSeekbarValue() < min || getCurrentSeekbarValue() > max) {
            setCurrentSeekbarValue(min);
        }

        // The bar always counts from 0, so for example min 10 and max 50 give a bar maximum of 40.
        seekBar.setMax(max-min);
    }


    @Override
    public SeekBar getWidget() {
        return seekBar;
    }

    @Override
    public Object getObject() {
        return this.seekBar;
    }





    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getSeekbarSteppedProgress() {
        int current = getCurrentSeekbarValue();
        int min = getMinSeekbarValue();

        int progress = current - min;
        int step = getStepSeekbarValue();
        // Integer division rounds a non-negative offset down to a multiple of step; step must be
        // non-zero or this throws ArithmeticException.
        int steppedProgress = (progress / step) * step;

        return steppedProgress;
    }

    public int getCurrentSeekbarValue() {
        return currentSeekbarValue;
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    public void setStepSeekbarValue(int stepSeekbarValue) {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        // Expects the Integer progress stored by the other item's saveValue; setProgress fires
        // onProgressChanged when the value changes, which recomputes the value and may notify
        // listeners.
        setProgress((Integer)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        // Saves the bar's raw progress, not the stepped value returned by getValue.
        setRawRestoreValue(getWidget().getProgress());
    }

    @Override
    public boolean isEmpty() {
        // A seek bar always holds a value, so it is never considered empty.
        return false;
    }


    @Override
    public boolean isInError() {
        // A widget implementing EIStateErrorInterface is the source of truth; otherwise the base
        // flag is used.
        if(getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface)getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }


    @Override
    public void setInError(boolean inError) {
        // The base flag is updated as well, so it stays in step with the widget.
        super.setInError(inError);
        if(getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface)getWidget()).setInError(inError);
        }
    }

    @Override
    public Object getValue() {
        return this.currentSeekbarValue;
    }
}
