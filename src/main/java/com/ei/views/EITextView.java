package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

public class EITextView extends AppCompatTextView implements EIStyleStateInterface, EIStateErrorInterface {
	
	protected static final int DEFAULT_STYLE_ATTR = android.R.attr.textViewStyle;
	   
	private final int defaultStyleId;
	private final int pressedStyleId;
	private final int focusStyleId;
	private final int errorStyleId;
	private final int disabledStyleId;
	private final int selectedStyleId;
	
	private boolean inError = false;
	private boolean isTextStatic = false;
	private static final int[] ERROR_STATE_SET = {
		R.attr.state_error
	};
	
	/**
	 * Constructor for inflation
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 */
	public EITextView(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructor for inflation
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public EITextView(Context context, AttributeSet attrs) {
		// Defaulting to textViewStyle lets theme text styles apply to views created from XML.
		this(context, attrs, DEFAULT_STYLE_ATTR);
	}

	/**
	 * Constructor for inflation
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 *        reference to a style resource that supplies default values for
	 *        the view. Can be 0 to not look for defaults.
	 */
	public EITextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Retrieve EIStyleState specific attrs for styles (constructors used within code can still use styles by default)
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyle, 0);
		// -1 marks an absent style. refreshStyleState only applies ids above 0.
		this.defaultStyleId = ta.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
		this.pressedStyleId = ta.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
		this.focusStyleId = ta.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
		this.errorStyleId = ta.getResourceId(R.styleable.EIStyleState_styleError, -1);
		this.disabledStyleId = ta.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);
		this.selectedStyleId = ta.getResourceId(R.styleable.EIStyleState_styleSelected, -1);
		ta.recycle();

		ta = context.obtainStyledAttributes(attrs, R.styleable.EITextView, defStyle, 0);
		this.isTextStatic = ta.getBoolean(R.styleable.EITextView_textIsStatic, false);
		ta.recycle();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

	    // Let the parent class set up the state for us
	    int[] drawableState = super.onCreateDrawableState(extraSpace + (isInError() ? 1 : 0));

	    // If in "error" state, overlay the error state
	    if (isInError()) {
	        mergeDrawableStates(drawableState, ERROR_STATE_SET);
	    }

	    return drawableState;
	}
    
	public boolean isTextStatic() {
		return isTextStatic;
	}

    @Override
    public void refreshDrawableState() {
        // super runs first, so getDrawableState below already reflects the new state.
        super.refreshDrawableState();
        refreshStyleState();
    }
    
    @Override
    public void refreshStyleState() {
        // A copy, because the view's own array must not be reordered.
        int[] drawableState = getDrawableState().clone();
        // binarySearch is only valid on a sorted array.
        Arrays.sort(drawableState);
        // Disabled means state_enabled is absent. A negative search result means the value was not
        // found.
        boolean isDisabled = Arrays.binarySearch(drawableState, android.R.attr.state_enabled) <= -1;
        boolean isInError = Arrays.binarySearch(drawableState, R.attr.state_error) > -1;
        boolean isFocused = Arrays.binarySearch(drawableState, android.R.attr.state_focused) > -1;
        boolean isPressed = Arrays.binarySearch(drawableState, android.R.attr.state_pressed) > -1;
        boolean isSelected = Arrays.binarySearch(drawableState, android.R.attr.state_selected) > -1;
        // Priority is disabled, pressed, error, selected, focused, then default. A state without
        // its own style falls through to the next one. If no style applies, the current appearance
        // is kept.
        if (isDisabled && disabledStyleId > 0) {
            setTextAppearance(getContext(), disabledStyleId);
        } else if (isPressed && pressedStyleId > 0) {
            setTextAppearance(getContext(), pressedStyleId);
        } else if (isInError && errorStyleId > 0) {
            setTextAppearance(getContext(), errorStyleId);
        } else if (isSelected && selectedStyleId > 0) {
            setTextAppearance(getContext(), selectedStyleId);
        } else if (isFocused && focusStyleId > 0) {
            setTextAppearance(getContext(), focusStyleId);
        } else if (defaultStyleId > 0) {
            setTextAppearance(getContext(), defaultStyleId);
        }
    }

	@Override
	public void setInError(boolean inError) {
	    // Refreshing only on a real change avoids redundant drawable-state and appearance work.
	    if (this.inError != inError) {
	        this.inError = inError;
	        refreshDrawableState();
	    }
	}

	@Override
	public boolean isInError() {
	    return this.inError;
	}
}
