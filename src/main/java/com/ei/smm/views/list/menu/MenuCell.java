/*
 * List cell that shows a menu entry's icon and title from the simple generic item layout and
 * copies the entry's selected state onto both views. Its background depends on whether the item is
 * clickable: the theme's selectable background if it is, a transparent one if not. Subclasses
 * choose which view acts as the image by overriding getImageViewId.
 */
package com.ei.smm.views.list.menu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.smm.R;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

public class MenuCell extends EIRecyclerCellView
{
	protected TextView textView;

	protected ImageView imageView;

	public MenuCell(Context context)
	{
		super(context);
		setContentView(R.layout.item_generic_simple);

		textView = (TextView) findViewById(R.id.title);
		// getImageViewId runs from inside this constructor, so an override runs before the
		// subclass's own fields are initialised and must not depend on them.
		imageView = (ImageView) findViewById(getImageViewId());

		textView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
	}

	protected int getImageViewId()
	{
		return R.id.icon;
	}

	@Override
	public void fillWithObject(Object object, RecyclerItem recyclerItem)
	{
		// Objects of any other type are ignored, which leaves the previous content in place.
		if (object instanceof EIMenuEntry)
		{
			EIMenuEntry entry = (EIMenuEntry) object;
			imageView.setImageDrawable(entry.getIcon());
			imageView.setSelected(entry.isSelected());
			textView.setText(entry.getTitle());
			textView.setSelected(entry.isSelected());
		}
	}

	@Override
	public void fillWithItem(RecyclerItem item, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener adapterDataListener)
	{
		super.fillWithItem(item, previousItem, nextItem, viewHolder, adapterDataListener);

		if (item.isClickable())
		{
			TypedValue outValue = new TypedValue();
			// Resolves the theme attribute to a drawable resource; the true argument follows
			// references so resourceId holds the final drawable id.
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			setBackgroundResource(outValue.resourceId);
		}
		else
		{
			// Non-clickable rows get an explicit transparent background so a recycled cell does
			// not keep the selectable background from an earlier clickable item.
			setBackgroundResource(R.drawable.transparent);
		}
	}
}
