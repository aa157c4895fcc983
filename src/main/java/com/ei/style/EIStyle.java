package com.ei.style;

import android.content.Context;

/**
 * Make singleton of all presentation parameters to be use by Views
 */
public class EIStyle {


    private static EIStyle eiStyle;

    /**
     * Do we render validate button on Left of result
     */
    private boolean isValidateButtonOnLeft = false;


    private EIStyle(Context context) {

    }

    /**
     * Singleton
     *
     * @return
     */
    public static EIStyle getInstance(Context context) {

        // The first call creates the instance. Later calls return that same instance and ignore
        // their context.
        if (eiStyle == null) {
            eiStyle = new EIStyle(context);
        }

        return eiStyle;
    }

    public boolean isValidateButtonOnLeft() {
        return isValidateButtonOnLeft;
    }

    public void setValidateButtonOnLeft(Boolean onLeft) {
        // The argument is unboxed, so passing null throws a NullPointerException.
        isValidateButtonOnLeft = onLeft;
    }

}
