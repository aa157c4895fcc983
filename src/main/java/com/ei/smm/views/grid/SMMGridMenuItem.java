/*
 * Binds a menu entry's title and icon into a grid cell built from the menu entry item layout. It
 * also applies a ripple background each time an entry is bound.
 */
package com.ei.smm.views.grid;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.design.DesignUtils;
import com.ei.views.recycler.EIRecyclerCellView;

public class SMMGridMenuItem extends EIRecyclerCellView
{
	private ImageView iconView;

	private TextView title;

	private TextView badge;

	public SMMGridMenuItem(Context context)
	{
		super(context, R.layout.material_menu_entryitem);
		iconView = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
	}

	@Override
	public void fillWithObject(Object object, RecyclerItem recyclerItem)
	{
		EIMenuEntry entry = (EIMenuEntry) object;
		// A null entry leaves the cell showing whatever it held before.
		if (entry != null)
		{
			title.setText(entry.getTitle());

			DesignUtils.setRippleBackground(this);
			iconView.setImageDrawable(entry.getIcon());
		}
	}
}
