package com.ei.bo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a menu: a title, an icon and the activity it opens, with the extras and flags of
 * that intent.
 */
public class EIMenuEntry
{
	public interface EIMenuEntryListener
	{
		/**
		 * Called with the intent just before it is started.
		 */
		void onIntentToBeFired(EIMenuEntry entry, Intent intent);
	}

	private final String title;
	private final Drawable icon;
	private final Class<?> intentClass;
	private final HashMap<String, Serializable> extras = new HashMap<>();
	private int flags = 0;
	private boolean selected = false;
	private EIMenuEntryListener listener;

	public EIMenuEntry(String title, Drawable icon, Class<?> intentClass)
	{
		this.title = title;
		this.icon = icon;
		this.intentClass = intentClass;
	}

	public String getTitle()
	{
		return title;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public HashMap<String, Serializable> getExtras()
	{
		return extras;
	}

	public void addExtra(String key, Serializable value)
	{
		extras.put(key, value);
	}

	/**
	 * Adds Intent flags to the ones already set.
	 */
	public void addFlags(int flags)
	{
		this.flags |= flags;
	}

	public void setListener(EIMenuEntryListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Starts the entry's activity with its extras and flags, after telling the listener.
	 */
	public void fireIntent(Context context)
	{
		Intent intent = new Intent(context, intentClass);
		for (Map.Entry<String, Serializable> extra : extras.entrySet())
		{
			intent.putExtra(extra.getKey(), extra.getValue());
		}
		intent.addFlags(flags);
		if (listener != null)
		{
			listener.onIntentToBeFired(this, intent);
		}
		context.startActivity(intent);
	}
}
