/*
 * Text appearance span that keeps the base span's styling but takes its custom font name from
 * SMMTextView for each typeface type; SMMBBTextView applies it to emphasis and alert regions.
 */
package com.ei.smm.views.widgets.bbcode;

import android.content.Context;

import com.ei.smm.views.widgets.SMMTextView;
import com.ei.views.typeface.EITypefaceInterface;
import com.ei.views.typeface.EITypefacedTextAppearanceSpan;

public class SMMTypefaceTextAppearanceSpan extends EITypefacedTextAppearanceSpan {

    /**
     * appearance is a style resource id, such as R.style.BBTextBold passed by SMMBBTextView.
     */
    public SMMTypefaceTextAppearanceSpan(Context pContext, int appearance) {
        super(pContext, appearance);
    }

    // ======================================================================== Overriding Methods
    @Override
    protected String getCustomFontName(EITypefaceInterface.EITypefaceType typeFaceType) {
        return SMMTextView.getSpidsterCustomFont(typeFaceType);
    }

}
