package com.ei.smm.ui;

import com.ei.smm.R;
import com.ei.spidengine.bo.page.item.SpidItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon table of the app: the icon names a page may use as "local://name", with their drawable
 * and their default colour template. Names that are not in the table are looked up as drawable
 * names.
 */
public class SMMIconList
{
	private static final HashMap<String, SMMIconMap> ICONS = new HashMap<>();

	static
	{
		put("home", R.drawable.ic_home, SpidItem.Template.TEMPLATE_1);
		put("chart", R.drawable.ic_chart, SpidItem.Template.TEMPLATE_2);
		put("phone", R.drawable.ic_phone, SpidItem.Template.TEMPLATE_3);
		put("mail", R.drawable.ic_mail, SpidItem.Template.TEMPLATE_4);
		put("person", R.drawable.ic_person, SpidItem.Template.TEMPLATE_5);
		put("settings", R.drawable.ic_settings, SpidItem.Template.TEMPLATE_6);
		put("lock", R.drawable.ic_lock, SpidItem.Template.TEMPLATE_7);
		put("info", R.drawable.ic_info, SpidItem.Template.DEFAULT);
		put("warning", R.drawable.ic_warning, SpidItem.Template.DEFAULT);
	}

	private static void put(final String name, final int drawableId, final SpidItem.Template template)
	{
		ICONS.put(name, new SMMIconMap(drawableId, SMMIconMap.NO_TINT, template));
	}

	private SMMIconList()
	{
	}

	/**
	 * @return the table, keyed by icon name (without "local://")
	 */
	public static Map<String, SMMIconMap> getIconsMap()
	{
		return ICONS;
	}
}
