package com.ei.views.recycler;

public class RecyclerViewType
{
	/**
	 * Paging type used for paging view implementation
	 */
	public static final int VIEW_TYPE_LOADING = -1503;
	public static final int VIEW_TYPE_LOADING_ERROR = -1502;
	public static final int VIEW_TYPE_EMPTY = -1501;
	public static final int VIEW_TYPE_SECTION = -1500;
	/**
	 * INSTRUCTION sits next to LOADING in value but is not a paging type. Neither are EMPTY and
	 * SECTION.
	 */
	public static final int VIEW_TYPE_INSTRUCTION = -1504;


	public static final int VIEW_TYPE_HEADER = -5600;
	public static final int VIEW_TYPE_FOOTER = -5700;
	public static final int VIEW_TYPE_SELECT_ALL = -5800;

	public static final int VIEW_TYPE_1 = -5501;
	public static final int VIEW_TYPE_2 = -5502;
	public static final int VIEW_TYPE_3 = -5503;
	public static final int VIEW_TYPE_4 = -5504;
	public static final int VIEW_TYPE_5 = -5505;
	public static final int VIEW_TYPE_6 = -5506;
	public static final int VIEW_TYPE_7 = -5507;
	public static final int VIEW_TYPE_8 = -5508;
	public static final int VIEW_TYPE_9 = -5509;
	public static final int VIEW_TYPE_10 = -5510;
	public static final int VIEW_TYPE_11 = -5511;
	/**
	 * Method to determine if in the recycler mode is part of the paging type
	 *
	 * @param type the type of the view
	 * @return a boolean indicating that it's a paging related item type
	 */
	public static boolean isPagingType(int type)
	{
		return type == RecyclerViewType.VIEW_TYPE_LOADING || type == RecyclerViewType.VIEW_TYPE_LOADING_ERROR;
	}

}
