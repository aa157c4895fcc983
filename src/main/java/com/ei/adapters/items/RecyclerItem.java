package com.ei.adapters.items;

/**
 * Row model of {@link com.ei.adapters.EIRecyclerViewAdapter}: the view type of the cell, the object it shows, whether
 * it can be clicked and whether a divider is drawn after it.
 */
public class RecyclerItem
{
	private final int viewType;
	private final Object representedObject;
	private final boolean clickable;
	/**
	 * Divider choice made by the adapter's separator policy.
	 */
	private boolean drawDividerAfterPolicy = true;
	/**
	 * Explicit divider choice; null leaves the decision to the policy.
	 */
	private Boolean drawDividerAfter;

	/**
	 * @param viewType          the cell type, one of the RecyclerViewType constants or a type of your own
	 * @param representedObject the object shown by the cell
	 * @param clickable         whether a click on the cell is reported
	 */
	public RecyclerItem(int viewType, Object representedObject, boolean clickable)
	{
		this.viewType = viewType;
		this.representedObject = representedObject;
		this.clickable = clickable;
	}

	public int getViewType()
	{
		return viewType;
	}

	public Object getRepresentedObject()
	{
		return representedObject;
	}

	public boolean isClickable()
	{
		return clickable;
	}

	public void setDrawDividerAfterPolicy(boolean drawDividerAfterPolicy)
	{
		this.drawDividerAfterPolicy = drawDividerAfterPolicy;
	}

	/**
	 * Sets the divider choice for this item; it takes precedence over the policy.
	 */
	public void setDrawDividerAfter(boolean drawDividerAfter)
	{
		this.drawDividerAfter = drawDividerAfter;
	}

	/**
	 * @return the explicit divider choice if one was set, otherwise the policy's
	 */
	public boolean drawDividerAfter()
	{
		return drawDividerAfter != null ? drawDividerAfter : drawDividerAfterPolicy;
	}

	/**
	 * Whether the row before this one may draw its divider. Subclasses return false to refuse it.
	 */
	public boolean drawDividerBefore()
	{
		return true;
	}
}
