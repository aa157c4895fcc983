/*
 * Preference item that holds the integer bounds, current value and step size for a seek bar.
 * getSeekbarSteppedProgress turns these into a progress offset from the minimum, rounded down to a
 * whole number of steps.
 */
package com.ei.preferences.bo;

public class EISeekBarPreferencesItem extends EIPreferencesItem
{
    private int maxSeekbarValue;
    private int minSeekbarValue;
    private int currentSeekbarValue;
    private int stepSeekbarValue;

    public EISeekBarPreferencesItem(String title, String preferencesInformation, String preferenceName)
    {
        super(title, preferencesInformation, preferenceName);
    }

    public int getMaxSeekbarValue()
    {
        return maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue)
    {
        this.maxSeekbarValue = maxSeekbarValue;
    }

    public int getMinSeekbarValue()
    {
        return minSeekbarValue;
    }

    public void setMinSeekbarValue(int minSeekbarValue)
    {
        this.minSeekbarValue = minSeekbarValue;
    }

    public int getCurrentSeekbarValue()
    {
        return currentSeekbarValue;
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue)
    {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    public int getStepSeekbarValue()
    {
        return stepSeekbarValue;
    }

    public void setStepSeekbarValue(int stepSeekbarValue)
    {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    public int getSeekbarSteppedProgress()
    {
        // The result is an offset from the minimum, not an absolute value, and integer division
        // truncates it to a step. For example, current 37, min 10 and step 5 give 27 / 5 = 5, and
        // 5 * 5 = 25. A step of 0 throws ArithmeticException.
        return (getCurrentSeekbarValue() - getMinSeekbarValue()) / getStepSeekbarValue() * getStepSeekbarValue();
    }
}
