package com.ei.views.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Views drawn with custom fonts taken from the assets: {@link #getCustomFont(EITypefaceType)} names the font file of
 * each weight.
 */
public interface EITypefaceInterface
{
	enum EITypefaceType
	{
		LIGHT,
		REGULAR,
		MEDIUM,
		BOLD;

		/**
		 * @param style  a text style such as {@link Typeface#BOLD}
		 * @param family a font family such as "sans-serif-light", or null
		 * @return BOLD for a bold style, else LIGHT or MEDIUM after the family, else REGULAR
		 */
		public static EITypefaceType from(int style, String family)
		{
			if ((style & Typeface.BOLD) != 0)
				return BOLD;
			if (family != null && family.endsWith("-light"))
				return LIGHT;
			if (family != null && family.endsWith("-medium"))
				return MEDIUM;
			return REGULAR;
		}
	}

	/**
	 * @param type the weight wanted
	 * @return the name of the font file in the assets, e.g. "Arial-Bold.ttf"
	 */
	String getCustomFont(EITypefaceType type);

	/**
	 * Fonts read from the assets, each file once.
	 */
	final class Fonts
	{
		private static final HashMap<String, Typeface> TYPEFACES = new HashMap<>();

		private Fonts()
		{
		}

		public static synchronized Typeface get(Context context, String fileName)
		{
			Typeface typeface = TYPEFACES.get(fileName);
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(context.getAssets(), fileName);
				TYPEFACES.put(fileName, typeface);
			}
			return typeface;
		}

		/**
		 * @return the view's custom font for a text style and font family
		 */
		public static <V extends TextView & EITypefaceInterface> Typeface get(V view, int style, String family)
		{
			return get(view.getContext(), view.getCustomFont(EITypefaceType.from(style, family)));
		}

		/**
		 * @return the android:fontFamily given to a view in XML or by its default style, or null
		 */
		public static String family(Context context, AttributeSet attrs, int defStyleAttr)
		{
			TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.fontFamily}, defStyleAttr, 0);
			String family = ta.getString(0);
			ta.recycle();
			return family;
		}
	}
}
