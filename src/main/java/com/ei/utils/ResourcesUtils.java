package com.ei.utils;

import android.content.Context;

/**
 * Looks up resources by name in the application package, as server pages name them.
 */
public class ResourcesUtils
{
	private static int getIdentifier(Context context, String name, String type)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return the id resource with this name, 0 if none
	 */
	public static int getId(Context context, String name)
	{
		return getIdentifier(context, name, "id");
	}

	/**
	 * @return the drawable resource with this name, 0 if none
	 */
	public static int getDrawableId(Context context, String name)
	{
		return getIdentifier(context, name, "drawable");
	}

	/**
	 * @return the layout resource with this name, 0 if none
	 */
	public static Integer getLayout(Context context, String name)
	{
		return getIdentifier(context, name, "layout");
	}

	/**
	 * @return the value of the integer resource with this name, 0 if none
	 */
	public static int getInteger(Context context, String name)
	{
		int id = getIdentifier(context, name, "integer");
		return id != 0 ? context.getResources().getInteger(id) : 0;
	}

	/**
	 * @return the value of the bool resource with this name, false if none
	 */
	public static boolean getBoolean(Context context, String name)
	{
		int id = getIdentifier(context, name, "bool");
		return id != 0 && context.getResources().getBoolean(id);
	}
}
