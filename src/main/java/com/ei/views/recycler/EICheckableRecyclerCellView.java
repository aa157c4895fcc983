/*
 * Base for recycler cells that show a checked state. When selection is enabled, fillWithItem
 * requires the item to be Checkable, keeps the adapter listener and passes the checked flag to a
 * subclass hook before the regular filling. triggerCellViewClick later reuses that listener to
 * report a click.
 */
package com.ei.views.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

public abstract class EICheckableRecyclerCellView extends EIRecyclerCellView
{
	private EIRecyclerAdapterListener adapterListener;

	public EICheckableRecyclerCellView(Context context)
	{
		super(context);
	}

	public EICheckableRecyclerCellView(Context context, int cellWrapperRessource)
	{
		super(context, cellWrapperRessource);
	}

	@Override
	public void fillWithItem(RecyclerItem recyclerItem, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener adapterListener)
	{
		if (isSelectionEnabled())
		{
			if (!(recyclerItem instanceof Checkable))
			{
				throw new IllegalArgumentException("RecyclerItem in your checkable list need to implement Checkable.");
			}
			this.adapterListener = adapterListener;

			Checkable item = (Checkable) recyclerItem;
			updateCheckedStateCellView(item.isChecked());
		}

		super.fillWithItem(recyclerItem, previousItem, nextItem, viewHolder, adapterListener);
	}

	/**
	 * Subclasses returning false skip the Checkable requirement, the listener storage and the
	 * click forwarding.
	 */
	protected boolean isSelectionEnabled()
	{
		return true;
	}

	protected void updateCheckedStateCellView(boolean checked)
	{

	}

	public void triggerCellViewClick()
	{
		if (isSelectionEnabled())
		{
			// Relies on the adapterListener stored by fillWithItem, so the cell must be filled
			// before a click is triggered.
			adapterListener.onItemClickInternal(this.getCurrentObject(), this.getCurrentHolder(), this.getCurrentItem());
		}
	}
}
