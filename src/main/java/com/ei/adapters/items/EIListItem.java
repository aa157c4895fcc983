package com.ei.adapters.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row model of {@link com.ei.adapters.EIListAdapter}. By default the row is a simple text line showing the
 * represented object; subclasses override {@link #getView(View, ViewGroup)} for their own rows.
 */
public class EIListItem
{
	private final Object representedObject;

	public EIListItem(Object representedObject)
	{
		this.representedObject = representedObject;
	}

	public Object getRepresentedObject()
	{
		return representedObject;
	}

	/**
	 * Builds or refills the row view.
	 *
	 * @param convertView a recycled row, or null
	 * @param parent      the list or grid
	 * @return the row view
	 */
	public View getView(View convertView, ViewGroup parent)
	{
		TextView view = convertView instanceof TextView ? (TextView) convertView
				: (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		view.setText(String.valueOf(representedObject));
		return view;
	}
}
