package com.ei.views.typeface;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * Text appearance span drawing its text with a custom font from the assets, chosen by the appearance's text style
 * and font family.
 */
public abstract class EITypefacedTextAppearanceSpan extends TextAppearanceSpan
{
	private final Context context;

	public EITypefacedTextAppearanceSpan(Context context, int appearance)
	{
		super(context, appearance);
		this.context = context;
	}

	/**
	 * @return the name of the font file in the assets for this weight
	 */
	protected abstract String getCustomFontName(EITypefaceInterface.EITypefaceType type);

	/**
	 * Also runs for drawing, since the drawing update starts with the measuring one.
	 */
	@Override
	public void updateMeasureState(TextPaint ds)
	{
		super.updateMeasureState(ds);
		ds.setTypeface(EITypefaceInterface.Fonts.get(context, getCustomFontName(EITypefaceInterface.EITypefaceType.from(getTextStyle(), getFamily()))));
		// The font carries the weight itself.
		ds.setFakeBoldText(false);
	}
}
