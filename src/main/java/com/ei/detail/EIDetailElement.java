package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

import java.util.ArrayList;

/**
 * One element of a detail screen: a layout, an optional title and value shown in its R.id.title and R.id.text
 * TextViews, and sub-elements. The view is built by {@link #inflateAndFillView(LayoutInflater, ViewGroup)}, which
 * does not attach it to the holder.
 */
public class EIDetailElement
{
	/**
	 * Told each time the element's view has been inflated and filled.
	 */
	public interface OnElementInflatedListener
	{
		void onElementInflated(EIDetailElement element, View inflatedView);
	}

	protected View inflatedView;
	protected OnElementInflatedListener onInflateListener;
	private int layoutId;
	private final String title;
	private final String value;
	private final ArrayList<EIDetailElement> subElements = new ArrayList<>();
	private boolean clickable;
	private View.OnClickListener onClickListener;

	public EIDetailElement(int layoutId)
	{
		this(null, null, layoutId);
	}

	/**
	 * @param title    the text of R.id.title, or null to leave it as the layout has it
	 * @param value    the text of R.id.text, or null to leave it as the layout has it
	 * @param layoutId the layout to inflate
	 */
	public EIDetailElement(String title, String value, int layoutId)
	{
		this.title = title;
		this.value = value;
		this.layoutId = layoutId;
	}

	public EIDetailElement(String title, int layoutId, String value)
	{
		this(title, value, layoutId);
	}

	public int getLayoutId()
	{
		return layoutId;
	}

	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	/**
	 * @return the view of the last inflation, null before
	 */
	public View getInflatedView()
	{
		return inflatedView;
	}

	public void addSubElement(EIDetailElement element)
	{
		subElements.add(element);
	}

	public ArrayList<EIDetailElement> getSubElements()
	{
		return subElements;
	}

	/**
	 * Applies to the inflated view, now and at each later inflation.
	 */
	public void setClickable(boolean clickable)
	{
		this.clickable = clickable;
		if (inflatedView != null)
			inflatedView.setClickable(clickable);
	}

	/**
	 * Applies to the inflated view, now and at each later inflation.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		if (inflatedView != null)
			inflatedView.setOnClickListener(onClickListener);
	}

	public void setOnInflateListener(OnElementInflatedListener onInflateListener)
	{
		this.onInflateListener = onInflateListener;
	}

	/**
	 * Inflates the layout in the holder's layout parameters without attaching it, fills the title and value, and
	 * keeps the view as the inflated view.
	 *
	 * @return the inflated view, to be added to the holder by the caller
	 */
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder)
	{
		inflatedView = inflater.inflate(getLayoutId(), holder, false);
		if (title != null)
			((TextView) inflatedView.findViewById(R.id.title)).setText(title);
		if (value != null)
			((TextView) inflatedView.findViewById(R.id.text)).setText(value);
		if (onClickListener != null)
			inflatedView.setOnClickListener(onClickListener);
		if (clickable)
			inflatedView.setClickable(true);
		if (onInflateListener != null)
			onInflateListener.onElementInflated(this, inflatedView);
		return inflatedView;
	}
}
