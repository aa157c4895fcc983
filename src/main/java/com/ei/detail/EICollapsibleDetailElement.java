package com.ei.detail;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ei.R;
import com.ei.utils.AnimationUtils;

/**
 * An EIDetailElement with custom layout which is animated to expand and collapse contents.
 * Use this to create an expandable/collapsible details.
 * You can also define a V rotation indicator.
 */
public class EICollapsibleDetailElement extends EIDetailElement {
    /**
     * Starting state, applied once the first layout pass has measured the holder. After that it
     * follows each toggle.
     */
    private boolean expanded =false;
    /**
     * Full height of the holder, measured before any collapse. Expanding animates back to this
     * value, so it stays 0 until the first global layout has run.
     */
    private Integer originalHeight =0;
    private View holderGroup, rotationIndicator;

    /**
     * Constructor with a given view ID, and initial state (collapsed or expanded)
     *
     * @param layoutId view ID
     * @param expanded true for expanded initial state, false otherwise
     */
    public EICollapsibleDetailElement(int layoutId, boolean expanded) {
        super(null, null, layoutId);
        this.expanded=expanded;
    }

    /**
     * Constructor with title text and value text as a String, a given view ID, and initial state (collapsed or expanded)
     *
     * @param title title text
     * @param value value text
     * @param layoutId view ID
     * @param expanded true for expanded initial state, false otherwise
     */
    public EICollapsibleDetailElement(String title, String value, int layoutId, boolean  expanded) {
        super(title, value, layoutId);
        this.expanded=expanded;
    }

    /**
     * Override this function to return a view ID if you wish to have a V rotation indicator in your layout for rotating
     * @return an Integer for a view ID for rotation indicator
     */
    @Nullable
    protected Integer getRotationIndicatorViewId() {
        return null;
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup parentHolder) {
        View view=super.inflateAndFillView(inflater, parentHolder);//Inflates the default way
        //Initialization
        this.holderGroup=view.findViewById(R.id.holder_VG);

        //Rotation indicator
        if (getRotationIndicatorViewId() != null) {
            this.rotationIndicator = view.findViewById(getRotationIndicatorViewId());
            // The indicator is only looked up and shown when a subclass returns an id. Otherwise
            // it stays null and the toggles skip rotating it.
            this.rotationIndicator.setVisibility(View.VISIBLE);
        }

        //Initial state, once the original height is measured
        this.holderGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed before measuring. Later height animations cause new
                // layout passes, and measuring after a collapse would record 0 as the original
                // height.
                EICollapsibleDetailElement.this.holderGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                EICollapsibleDetailElement.this.originalHeight =EICollapsibleDetailElement.this.holderGroup.getMeasuredHeight();
                // The initial state is applied without animation, so the content first appears
                // already expanded or collapsed.
                EICollapsibleDetailElement.this.toggle(EICollapsibleDetailElement.this.expanded, true);
            }
        });

        this.setClickable(true);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        return view;
    }

    /**
     * Toggles the state to collapse or expand the content, with a smooth animation.
     */
    public void toggle() {
        toggle(!expanded, false);
    }

    /**
     * Toggles the state to collapse or expand the content, with or without an animation.
     *
     * @param expanded true for an expanded state, false for a collapsed state
     * @param skipAnimation true if you wish to skip the animation, false to enable it
     */
    private void toggle(boolean expanded, boolean skipAnimation) {
        this.expanded=expanded;
        if (skipAnimation) {
            if (rotationIndicator != null) {
                // A duration of 0 snaps the indicator to its end angle: 180 degrees when expanded
                // and 0 when collapsed.
                ObjectAnimator.ofFloat(rotationIndicator, "rotation", expanded ? 0 : 180f, !expanded ? 0 : 180f).setDuration(0).start();
            }
            animateScales(expanded, true);
        } else {
            if (rotationIndicator != null) {
                // This uses the same angles as the skipped case, but with the animator's default
                // duration.
                ObjectAnimator.ofFloat(rotationIndicator, "rotation", expanded ? 0 : 180f, !expanded ? 0 : 180f).start();
            }
            animateScales(expanded, false);
        }
    }

    /**
     * When firstInflation is true the duration is 0, so the height jumps straight to either
     * originalHeight or 0.
     */
    private void animateScales(boolean expanded, boolean firstInflation) {
        AnimationUtils.animateViewHeight(holderGroup, expanded ? originalHeight : 0, firstInflation ? 0L : AnimationUtils.SHORT_DURATION, null);
    }
}
