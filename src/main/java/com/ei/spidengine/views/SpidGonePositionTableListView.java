/*
 * A table cell that collapses its empty outputs after being filled: a text view with no text is
 * set GONE, and an image view stays visible only if a URL tag was stored for it.
 */
package com.ei.spidengine.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;

@SuppressLint("ViewConstructor")
public class SpidGonePositionTableListView extends SpidTableListView
{
    public SpidGonePositionTableListView(Context context, SpidListFragmentTemplate fragment, int layoutId)
    {
        super(context, fragment, layoutId);
    }

    @Override
    protected void onSpidItemFilled(SpidItem spidItem)
    {
        for (TextView view : getTextViewsMap().values())
        {
            if (view.getText().length() == 0)
            {
                view.setVisibility(GONE);
            }
        }

        for (ImageView imageView : getImageViewsMap().values())
        {
            // The base class clears this tag before each fill, so the image shows only if the
            // mapping for the current item set a URL.
            imageView.setVisibility(imageView.getTag(R.id.spid_technical_image_url) != null ? VISIBLE : GONE);
        }
    }
}
