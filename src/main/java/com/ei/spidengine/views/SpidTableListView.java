/*
 * A recycler cell that finds its data-bound text and image views by resource name and fills them
 * from a SpidItem. The constructor walks the view tree once to fill the two maps. On each bind,
 * fillWithItem sets the divider from neighbouring items, and fillWithObject resets recycled
 * content, fills through a subclass hook or SpidTemplateMapping, sets chevron and background from
 * clickability, and then runs a post-fill hook.
 */
package com.ei.spidengine.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.views.EIImageView;
import com.ei.views.EITextView;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class SpidTableListView extends EIRecyclerCellView
{
    private HashMap<String, TextView>  textViewsMap  = new HashMap<>();
    private HashMap<String, ImageView> imageViewsMap = new HashMap<>();
    private View divider = null;
    private View chevron = null;
    private SpidListFragmentTemplate fragment;

    public SpidTableListView(Context context, SpidListFragmentTemplate fragment, int layoutId)
    {
        super(context, layoutId);
        // Both maps must exist before findOutputViews fills them below.
        this.textViewsMap = new HashMap<>();
        this.imageViewsMap = new HashMap<>();
        this.divider = findViewById(R.id.spid_technical_divider);
        this.chevron = findViewById(R.id.spid_technical_chevron);
        this.fragment = fragment;
        findOutputViews(this);
    }

    public HashMap<String, TextView> getTextViewsMap()
    {
        return textViewsMap;
    }

    public HashMap<String, ImageView> getImageViewsMap()
    {
        return imageViewsMap;
    }

    public View getDivider()
    {
        return divider;
    }

    /**
     * Recurses through ViewGroups. Text and image views become map entries keyed by their id's
     * resource entry name unless marked static, and they are not searched further. The chevron is
     * excluded. A second view with the same name replaces the first.
     */
    private void findOutputViews(View view)
    {
        if (view instanceof TextView && !isViewContentStatic(view))
        {
            textViewsMap.put(getResources().getResourceEntryName(view.getId()), (TextView) view);
        }
        else if (view instanceof ImageView && view.getId() != R.id.spid_technical_chevron && !isViewContentStatic(view))
        {
            imageViewsMap.put(getResources().getResourceEntryName(view.getId()), (ImageView) view);
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                findOutputViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Subclasses return true to fill the cell themselves and skip SpidTemplateMapping.
     */
    protected boolean onFillSpidItem(SpidItem spidItem)
    {
        return false;
    }

    /**
     * Runs last in fillWithObject, after the content, chevron and background are set.
     */
    protected void onSpidItemFilled(SpidItem spidItem)
    {
    }

    @Override
    public void fillWithItem(RecyclerItem currentItem, @Nullable RecyclerItem previousItem, @Nullable RecyclerItem nextItem, EIRecyclerViewHolder holder, EIRecyclerAdapterListener adapterListener)
    {
        if (divider != null)
        {
            // The divider is hidden before a section header, when this item asks for none after
            // it, or when a following item asks for none before it. The last item, with next null,
            // shows it if drawDividerAfter is true. INVISIBLE keeps the divider's space.
            boolean nextIsSection = nextItem != null && nextItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION;

            boolean hideDivider = nextIsSection
                                  || !currentItem.drawDividerAfter()
                                  || !(nextItem == null || nextItem.drawDividerBefore());

            divider.setVisibility(hideDivider ? INVISIBLE : VISIBLE);
        }

        super.fillWithItem(currentItem, previousItem, nextItem, holder, adapterListener);
    }

    private boolean isViewContentStatic(View view)
    {
        return view instanceof EITextView && ((EITextView) view).isTextStatic() ||
               view instanceof EIImageView && ((EIImageView) view).isImageStatic();
    }


    @Override
    public void fillWithObject(Object recyclerObject, RecyclerItem recyclerItem)
    {
        // Other object types leave the cell untouched.
        if (recyclerObject instanceof SpidItem)
        {
            // Recycled cells keep the previous item's content, so each text view is cleared first.
            // Text views with click listeners also lose the listener and are hidden until the
            // mapping sets them up again.
            for (TextView textView : textViewsMap.values())
            {
                textView.setText(null);
                if (textView.hasOnClickListeners())
                {
                    textView.setOnClickListener(null);
                    textView.setVisibility(INVISIBLE);
                }
            }
            // The tag removal and transparent pixel drop the previous item's image and URL, so an
            // item without an image shows nothing.
            for (ImageView imageView : imageViewsMap.values())
            {
                imageView.setTag(R.id.spid_technical_image_url, null);
                Picasso.with(getContext())
                        .load(R.drawable.transparent_pixel)
                        .noPlaceholder()
                        .noFade()
                        .into(imageView);
            }

            SpidItem spidItem = (SpidItem) recyclerObject;

            if (!onFillSpidItem(spidItem))
            {
                SpidTemplateMapping.fillCellView(this.fragment, this, spidItem);
            }

            if (chevron != null)
            {
                chevron.setVisibility(spidItem.isClickable()
                                      ? VISIBLE
                                      : GONE);
            }

            if (spidItem.isClickable())
            {
                TypedValue outValue = new TypedValue();
                // Clickable cells use the theme's selectable background for touch feedback; others
                // get a transparent one.
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                setBackgroundResource(outValue.resourceId);
            }
            else
            {
                setBackgroundResource(R.drawable.transparent);
            }

            onSpidItemFilled(spidItem);
        }
    }
}
