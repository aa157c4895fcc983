package com.ei.smm.design;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;

import com.ei.smm.R;

/**
 * Util class for design issues (mostly for Material Design conditional styling)
 */
public class DesignUtils {

    /**
     * Add a custom ripple to the given view, with design style.
     */
    @SuppressLint("NewApi")
    public static void setRippleBackground(@Nullable View view) {
        if (view != null) {
            // RippleDrawable exists only from Lollipop on, which is why the NewApi lint is
            // suppressed; older devices keep the view's existing background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RippleDrawable drawable = new RippleDrawable(
                        ColorStateList.valueOf(view
                                .getResources()
                                .getColor(R.color.pressed_background)),
                        null, null);
                // This replaces any background the view already had.
                view.setBackground(drawable);
            }
        }
    }
}
