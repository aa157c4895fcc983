/*
 * Passes the cell to the holder's superclass as its item view and keeps it in a final field, so
 * getCellView returns it typed.
 */
package com.ei.views.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * View holder wrapping one {@link EIRecyclerCellView}.
 */
public class EIRecyclerViewHolder extends RecyclerView.ViewHolder
{
	private final EIRecyclerCellView cellView;

	public EIRecyclerViewHolder(EIRecyclerCellView cellView)
	{
		super(cellView);
		this.cellView = cellView;
	}

	public EIRecyclerCellView getCellView()
	{
		return cellView;
	}
}
