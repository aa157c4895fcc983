/*
 * Binds a SpidItem's outputs and actions onto an inflated view. Each output has a type (label,
 * image or amount), a value and a position; the position is a resource id name resolved on the
 * view, or for SpidTableListView cells a key into the cell's text and image view maps. The
 * application's template mapping config sees each output first and can take it over. Actions are
 * bound after outputs, each to a TextView with a click handler that follows the action's link
 * through SpidUtils. Empty values leave a view as it was, so a view reused for another item keeps
 * what it showed before.
 */
package com.ei.spidengine.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.common.SpidAmountTextOutput;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.SpidItemAction;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.utils.ResourcesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpidTemplateMapping {
    /**
     * Prefix marking an image as a bundled drawable; the rest of the string is passed to the
     * config to find the drawable id.
     */
    public static final String LOCAL_IMAGE = "local://";

    /**
     * The divider uses INVISIBLE rather than GONE, so it keeps its space. With a null view, output
     * mapping is skipped by its own check and actions are not bound.
     */
    public static void fillView(EIFragment spidFragment, View view, SpidItem item) {
        if (view != null) {
            View divider = view.findViewById(R.id.spid_technical_divider);
            if (divider != null) {
                divider.setVisibility(item.isDrawDivider() ?View.VISIBLE : View.INVISIBLE);
            }

            if (item.isClickable()) {
                View chevron = view.findViewById(R.id.spid_technical_chevron);

                if (chevron != null) {
                    chevron.setVisibility(View.VISIBLE);
                }

                // set the selectable background view if item is clickable but none has been set before
                TypedValue outValue = new TypedValue();
                if (view.getBackground() == null) {
                    view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    view.setBackgroundResource(outValue.resourceId);
                }
            }
        }

        fillView(view, item.getOutputs(), item);

        if (view != null) {
            mapActions(spidFragment, view, item);
        }
    }

    public static void fillView(View view, ArrayList<SpidOutput> spidOutputs, @Nullable SpidItem item) {
        if (spidOutputs != null && view != null) {
            for (SpidOutput output : spidOutputs) {

                // Returning true means the config mapped this output itself, so the default
                // mapping is skipped.
                if (SpidApplication.getSpidApplication().getTemplateMappingConfig().onOutputWillBeMapped(view, output, item)) {
                    continue;
                }

                // Output types other than these three are ignored.
                switch (output.getType()) {
                    case LABEL:
                        mapLabelToView(view, output.getValue(), output.getPosition());
                        break;
                    case IMAGE:
                        mapImageToView(view, output.getValue(), output.getPosition());
                        break;
                    case AMOUNT:
                        mapAmountToView(view, output.getValue(), output.getPosition());
                        break;
                }
            }
        }
    }

    /**
     * Positions here are keys into the cell's maps; an unknown key yields a null view, which the
     * mappers ignore.
     */
    public static void fillCellView(EIFragment spidFragment, SpidTableListView cellView, SpidItem item) {
        if (item.getOutputs() != null && cellView != null) {
            for (SpidOutput output : item.getOutputs()) {

                if (SpidApplication.getSpidApplication().getTemplateMappingConfig().onOutputWillBeMapped(cellView, output, item)) {
                    continue;
                }

                switch (output.getType()) {
                    case LABEL:
                        mapLabelToView(cellView.getTextViewsMap().get(output.getPosition()), output.getValue());
                        break;
                    case IMAGE:
                        // Cells pass resetView true, so local drawables also go through Picasso,
                        // whose into() replaces any load still pending on that ImageView.
                        mapImageToView(cellView.getImageViewsMap().get(output.getPosition()), output.getValue(), true);
                        break;
                    case AMOUNT:
                        mapAmountToView(cellView.getTextViewsMap().get(output.getPosition()), output.getValue());
                        break;
                }
            }

            mapActions(spidFragment, cellView, item);
        }
    }

    private static void mapActions(EIFragment spidFragment, View view, SpidItem item) {
        View actionHolder = view.findViewById(R.id.spid_technical_item_actions_viewgroup);
        // An empty action list is treated like null: the holder is set to GONE and nothing is
        // bound.
        boolean hasActions = item.getActions() != null && !item.getActions().isEmpty();

        if (actionHolder != null) {
            actionHolder.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        }

        if (hasActions) {
            if (view instanceof SpidTableListView) {
                mapCellActions(spidFragment, (SpidTableListView) view, item.getActions());
            } else {
                mapViewActions(spidFragment, view, item.getActions());
            }
        }
    }

    /**
     * Actions whose position has no TextView in the cell are skipped silently.
     */
    private static void mapCellActions(EIFragment spidFragment, SpidTableListView view, ArrayList<SpidItemAction> actions) {
        for (SpidItemAction action : actions) {
            TextView actionView = view.getTextViewsMap().get(action.getPosition());
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
                mapLabelToView(actionView, action
                        .getTitle());
                actionView.setOnClickListener(getActionListener(spidFragment, action));
            }
        }
    }

    private static void mapViewActions(EIFragment spidFragment, View view, ArrayList<SpidItemAction> actions) {
        for (SpidItemAction action : actions) {
            // The position is resolved as an id name; a view found under it that is not a TextView
            // makes this cast throw.
            TextView actionView = (TextView) view.findViewById(ResourcesUtils.getId(view.getContext(), action.getPosition()));
            if (actionView != null) {
                actionView.setVisibility(View.VISIBLE);
                mapLabelToView(actionView, action
                        .getTitle());
                actionView.setOnClickListener(getActionListener(spidFragment, action));
            }
        }
    }

    private static View.OnClickListener getActionListener(final EIFragment spidFragment, final SpidItemAction action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request parameters are sent, and the clicked view serves as the loading
                // layout.
                SpidUtils.handleLinkClick(action.getLink(), null, spidFragment, v);
            }
        };
    }

    public static void mapImageToView(View rootView, String image, String placement) {
        mapImageToView(rootView, image, ResourcesUtils.getId(rootView.getContext(), placement));
    }

    public static void mapImageToView(View rootView, String image, int placement) {
        ImageView imageView = (ImageView) rootView.findViewById(placement);
        mapImageToView(imageView, image, false);
    }

    /**
     * The requested image string is recorded as a tag on the view. A local image with no drawable
     * id above zero changes nothing but visibility and tag.
     */
    public static void mapImageToView(ImageView imageView, String image, boolean resetView) {
        if (imageView != null && image != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(R.id.spid_technical_image_url, image);
            if (image.startsWith(LOCAL_IMAGE)) {
                int drawableId = SpidApplication.getTemplateMapConf().getDrawableIdForLocalImage(imageView, image.substring(LOCAL_IMAGE.length()));

                if (drawableId > 0) {
                    if (resetView) {
                        Picasso.with(imageView.getContext())
                                .load(drawableId)
                                .noPlaceholder()
                                .noFade()
                                .into(imageView);
                    } else {
                        imageView.setImageResource(drawableId);
                    }
                }
            } else  {
                // Measured sizes are zero before layout, so an image is resized only once its view
                // has been measured: a view measured at 120 by 80 gets the image resized to 120 by
                // 80.
                Integer width = imageView.getMeasuredWidth() > 0 ? imageView.getMeasuredWidth() : null;
                Integer height = imageView.getMeasuredHeight() > 0 ? imageView.getMeasuredHeight() : null;
                if (width != null && height != null) {
                    Picasso.with(imageView.getContext())
                            .load(image)
                            .resize(width, height)
                            .into(imageView);
                } else {
                    Picasso.with(imageView.getContext())
                            .load(image)
                            .into(imageView);
                }
            }
        }
    }

    public static void mapLabelToView(View rootView, String label, String labelPosition) {
        mapLabelToView(rootView, label, ResourcesUtils.getId(rootView.getContext(), labelPosition));
    }

    public static void mapLabelToView(View rootView, String label, int labelPosition) {
        TextView labelTextView = (TextView) rootView.findViewById(labelPosition);
        mapLabelToView(labelTextView, label);
    }

    /**
     * A null or empty label leaves the view untouched rather than clearing or hiding it.
     */
    public static void mapLabelToView(TextView labelTextView, String label) {
        if (labelTextView != null) {
            if (!TextUtils.isEmpty(label)) {
                labelTextView.setVisibility(View.VISIBLE);
                labelTextView.setText(label);
                if (labelTextView instanceof SpidAmountTextOutput) {
                    ((SpidAmountTextOutput) labelTextView).onTextSet(label);
                }
            }
        }
    }

    public static void mapAmountToView(View rootView, String amount, String amountPosition) {
        mapAmountToView(rootView, amount, ResourcesUtils.getId(rootView.getContext(), amountPosition));
    }

    public static void mapAmountToView(View rootView, String amount, int amountPosition) {
        TextView amountTextView = (TextView) rootView.findViewById(amountPosition);
        mapAmountToView(amountTextView, amount);
    }

    /**
     * On an amount view, a value that Amount.parse cannot read (it returns null) is shown as plain
     * text instead.
     */
    public static void mapAmountToView(TextView amountTextView, String amount) {
        if (amountTextView != null) {
            if (!TextUtils.isEmpty(amount)) {
                amountTextView.setVisibility(View.VISIBLE);

                if (amountTextView instanceof SpidAmountTextOutput) {
                    Amount convertedAmount = Amount.parse(amount);
                    if (convertedAmount != null) {
                        ((SpidAmountTextOutput) amountTextView).setAmount(convertedAmount);
                    } else {
                        mapLabelToView(amountTextView, amount);
                    }
                } else {
                    mapLabelToView(amountTextView, amount);
                }
            }
        }
    }
}
