/*
 * Menu entry that adds two packed color ints, an icon tint and a text color, to the label, icon
 * and target class kept by EIMenuEntry. Both colors are set in the constructor and can be replaced
 * through the setters.
 */
package com.ei.selfcare.bo;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.ei.bo.EIMenuEntry;

public class SelfcareMenuEntry extends EIMenuEntry
{
    @ColorInt
    private int iconTint;
    @ColorInt
    private int textColor;

    /**
     * The constructor takes textColor before iconTint, so callers must pass the two colors in that
     * order.
     */
    public SelfcareMenuEntry(String label, Drawable icon, @ColorInt int textColor, @ColorInt int iconTint, Class<?> intentClass)
    {
        super(label, icon, intentClass);

        this.iconTint = iconTint;
        this.textColor = textColor;
    }

    @ColorInt
    public int getIconTint()
    {
        return iconTint;
    }

    public void setIconTint(@ColorInt int iconTint)
    {
        this.iconTint = iconTint;
    }

    @ColorInt
    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(@ColorInt int textColor)
    {
        this.textColor = textColor;
    }
}
