package com.ei.views.recycler;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

/**
 * Base cell of the recycler lists. The content is inflated from a layout, either by the
 * {@link #EIRecyclerCellView(Context, int)} constructor or by {@link #setContentView(int)}, and filled by
 * {@link #fillWithObject(Object, RecyclerItem)} each time the cell is bound.
 */
public abstract class EIRecyclerCellView extends FrameLayout
{
	private RecyclerItem currentItem;
	private EIRecyclerViewHolder currentHolder;
	private Object currentObject;

	public EIRecyclerCellView(Context context)
	{
		super(context);
		// Cells span the list's width; the layout manager would otherwise make them wrap their content.
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param context             the context of the cell
	 * @param cellWrapperResource the layout inflated into the cell
	 */
	public EIRecyclerCellView(Context context, int cellWrapperResource)
	{
		this(context);
		setContentView(cellWrapperResource);
	}

	/**
	 * Inflates the layout into this cell.
	 */
	public void setContentView(int layoutId)
	{
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	/**
	 * Binds the cell to an item: keeps it with its holder, reports clicks to the adapter listener when the item is
	 * clickable, then fills the cell with the represented object.
	 */
	public void fillWithItem(RecyclerItem item, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, EIRecyclerViewHolder viewHolder, final EIRecyclerAdapterListener adapterListener)
	{
		currentItem = item;
		currentHolder = viewHolder;
		currentObject = item.getRepresentedObject();
		if (item.isClickable())
		{
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					adapterListener.onItemClickInternal(currentObject, currentHolder, currentItem);
				}
			});
		}
		else
		{
			setOnClickListener(null);
			setClickable(false);
		}
		fillWithObject(currentObject, item);
	}

	/**
	 * Fills the cell's views.
	 *
	 * @param object       the represented object of the item
	 * @param recyclerItem the item bound to the cell
	 */
	public abstract void fillWithObject(Object object, RecyclerItem recyclerItem);

	public Object getCurrentObject()
	{
		return currentObject;
	}

	public EIRecyclerViewHolder getCurrentHolder()
	{
		return currentHolder;
	}

	public RecyclerItem getCurrentItem()
	{
		return currentItem;
	}
}
