package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ei.R;

/**
 * A AppCompatImageView which can have a fixed height/width ratio. 
 * This can be hardcoded directly ("fixedRatioHeight" and "fixedRatioWidth" XML attributes are of "float" format)
 * OR retrieved from resources (via "setRatioHeight()" and "setRatioWidth()" methods).<br />
 * You can only specify ONE of the two values as the other will vary depending on context.
 */
public class EIFixedAspectRatioImageView extends EIImageView {
	protected boolean haveRatioHeight = false;
	protected float fixedRatioHeight = 0;
	protected boolean haveRatioWidth = false;
	protected float fixedRatioWidth = 0;
	
	public EIFixedAspectRatioImageView(Context context) {
		super(context);
	}

	public EIFixedAspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(attrs, 0);
	}

	public EIFixedAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		parseAttributes(attrs, defStyleAttr);
	}

	/**
	 * Reads the ratio attributes; only one of them may be present.
	 */
	private void parseAttributes(AttributeSet attrs, int defStyleAttr) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.EIFixedAspectRatioImageView, defStyleAttr, 0);
		haveRatioHeight = ta.hasValue(R.styleable.EIFixedAspectRatioImageView_fixedRatioHeight);
		if (haveRatioHeight)
			fixedRatioHeight = ta.getFloat(R.styleable.EIFixedAspectRatioImageView_fixedRatioHeight, fixedRatioHeight);
		haveRatioWidth = ta.hasValue(R.styleable.EIFixedAspectRatioImageView_fixedRatioWidth);
		if (haveRatioWidth)
			fixedRatioWidth = ta.getFloat(R.styleable.EIFixedAspectRatioImageView_fixedRatioWidth, fixedRatioWidth);
		ta.recycle();

		// The check runs after recycle(), so the TypedArray is released even when the constructor
		// throws.
		if (haveRatioHeight && haveRatioWidth)
			throw new IllegalArgumentException("Only one of fixedRatioHeight or fixedRatioWidth can be present");
	}
	
	/**
	 * Set the value of height to width ratio (if the width is 10 and the ratio is 0.2, 
	 * the height is 10 * 0.2 = 2)
	 * @param idRatioHeight the resource id of the ratio value
	 */
	public void setRatioHeight(int idRatioHeight) {
		TypedValue typedValue = new TypedValue();
		getResources().getValue(idRatioHeight,
				typedValue, true);
		// Only a positive id turns the ratio on. The setters never clear the other flag, so both
		// can end up true. In that case the height ratio wins in onMeasure.
		this.haveRatioHeight = idRatioHeight > 0;
		this.fixedRatioHeight = typedValue.getFloat();
	}

	/**
	 * Set the value of width to height ratio (if the height is 10 and the ratio is 0.2, 
	 * the width is 10 * 0.2 = 2)
	 * @param idRatioWidth the resource id of the ratio value
	 */
	public void setRatioWidth(int idRatioWidth) {
		TypedValue typedValue = new TypedValue();
		getResources().getValue(idRatioWidth, typedValue, true);
		this.haveRatioWidth = idRatioWidth > 0;
		this.fixedRatioWidth = typedValue.getFloat();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

		int width = originalWidth;
		int height = originalHeight;

		// Both results are forced to EXACTLY whatever the incoming mode was. An UNSPECIFIED spec
		// of size 0 therefore yields a 0 by 0 view.
		if (haveRatioHeight) {
			// For example, width 300 with ratio 0.5 gives height 150. The cast truncates, so 301 *
			// 0.5 also gives 150.
			height = (int) (width * fixedRatioHeight);
		} else if (haveRatioWidth) {
			width = (int) (height * fixedRatioWidth);
		}

		super.onMeasure(
				android.view.View.MeasureSpec.makeMeasureSpec(width,
						android.view.View.MeasureSpec.EXACTLY),
						android.view.View.MeasureSpec.makeMeasureSpec(height,
								android.view.View.MeasureSpec.EXACTLY));
	}
}
