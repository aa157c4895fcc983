/*
 * Extends the menu cell so that its image view is the icon background view. It tints that view's
 * background with the item's own colour, and falls back to the first template's colour when the
 * item is not a coloured recycler item.
 */
package com.ei.smm.views.list.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.R;
import com.ei.smm.adapters.ColoredRecyclerItem;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.spidengine.bo.page.item.SpidItem;

public class ColoredMenuCell extends MenuCell
{
	public ColoredMenuCell(Context context)
	{
		super(context);
	}

	@Override
	protected int getImageViewId()
	{
		return R.id.icon_background;
	}

	@Override
	public void fillWithObject(Object object, RecyclerItem recyclerItem)
	{
		super.fillWithObject(object, recyclerItem);

		int color = SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.TEMPLATE_1);
		if (recyclerItem instanceof ColoredRecyclerItem)
		{
			color = ((ColoredRecyclerItem) recyclerItem).getColor();
		}

		// mutate() is called before recolouring so the change stays on this view's drawable
		// instead of spreading to other views that share its state. Shape and gradient backgrounds
		// keep their outline, and any other background is replaced by a plain colour.
		if (imageView.getBackground() instanceof ShapeDrawable)
		{
			((ShapeDrawable) imageView.getBackground().mutate()).getPaint().setColor(color);
		}
		else if (imageView.getBackground() instanceof GradientDrawable)
		{
			((GradientDrawable) imageView.getBackground().mutate()).setColor(color);
		}
		else
		{
			imageView.setBackgroundColor(color);
		}
	}
}
