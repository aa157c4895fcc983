/*
 * Customizes how the Spid engine maps item outputs onto views. Local image names are first looked
 * up in the app's icon map, which can supply a drawable, a tint and a color template. Image
 * outputs in selected layouts then get their background or tint view colored from that template.
 * Layouts are matched by resource entry name, because Spid items carry their layout as a string,
 * so the layout id arrays are turned into name lists once in a static block. onOutputWillBeMapped
 * is the entry point for each output; it handles a few layouts directly and then delegates to
 * handleTemplateMapping.
 */
package com.ei.smm.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.smm.views.widgets.PhonePricingTextView;
import com.ei.smm.views.widgets.ProductAmountView;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.SpidTableListView;

import java.util.ArrayList;

public class SMMTemplateMappingConfig extends SpidTemplateMappingConfig {

    private static final String ICON_POSITION = "icon";
    private static final String IMAGE_POSITION = "image";
    private static final String ICON_BACKGROUND_POSITION = "icon_background";

    private static final int TINT_ALPHA = 102; // 0.4

    /**
     * Row layouts whose icon output sits on a colored background view; an icon output in one of
     * them is fully handled here.
     */
    private static final int[] TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES = {
            R.layout.item_generic_simple,
            R.layout.item_detail_card,
            R.layout.item_detail_card_emphasis
    };

    /**
     * Layouts whose image output gets a colored tint view, while the image output itself is
     * reported as unhandled.
     */
    private static final int[] TEMPLATE_TINT_IMAGE_LAYOUTS_RES = {
            R.layout.item_detail_card_product
    };

    private static final ArrayList<String> TEMPLATE_ICONS_BACKGROUND_LAYOUTS = new ArrayList<>();
    private static final ArrayList<String> TEMPLATE_TINT_IMAGE_LAYOUT = new ArrayList<>();

    private static final int ICON_BACKGROUND_RES = R.id.icon_background;

    static {
        // Runs at class load, so the application's resources context must already be available
        // when this class is first used.
        for (int id : TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES) {
            TEMPLATE_ICONS_BACKGROUND_LAYOUTS.add(getResourceName(id));
        }

        for (int id : TEMPLATE_TINT_IMAGE_LAYOUTS_RES) {
            TEMPLATE_TINT_IMAGE_LAYOUT.add(getResourceName(id));
        }
    }

    /**
     * Returns the bare entry name of a resource, without package or type, which is the form
     * compared against SpidItem layouts and output positions.
     */
    private static String getResourceName(int resource) {
        return EIApplication.getResourcesContext().getResources().getResourceEntryName(resource);
    }

    @Override
    public int getDrawableIdForLocalImage(ImageView imageView, String imageName) {

        // An icon map entry takes priority over the default lookup; a name missing from the map
        // falls back to the parent implementation.
        SMMIconMap iconMap = SMMIconList.getIconsMap().get(imageName);
        int iconId;

        if (iconMap != null) {
            if (imageView != null) {
                // The background view is never tinted, because its color comes from the template.
                // NO_TINT means none; since its -1 is also opaque white (0xFFFFFFFF), white
                // cannot be used as a tint.
                if ((imageView.getId() != ICON_BACKGROUND_RES)
                        && iconMap.getTint() != SMMIconMap.NO_TINT) {
                    imageView.setColorFilter(iconMap.getTint());
                }
            }

            iconId = iconMap.getDrawableId();
        } else {
            iconId = super.getDrawableIdForLocalImage(imageView, imageName);
        }

        return iconId;
    }

    @Override
    public boolean onOutputWillBeMapped(View itemView, SpidOutput spidOutput, SpidItem spidItem) {
        // On the product card, the amount output is parsed into an Amount and set on the custom
        // amount view. The method then returns true to report the output as handled, and no
        // template mapping runs for it.
        if (spidItem != null
                && spidItem.getLayout().equals(getResourceName(R.layout.item_detail_card_product))) {
            if (spidOutput.getPosition().equals(getResourceName(R.id.amount))) {
                ProductAmountView amountView = (ProductAmountView) itemView.findViewById(R.id.amount);
                amountView.setAmount(Amount.parse(spidOutput.getValue()));
                return true;
            }
        }

        // The paid-call phone number layout only needs the item handed to its pricing label; the
        // output itself still goes on to the template mapping below.
        if (spidItem != null
                && spidItem.getLayout()
                .equals(getResourceName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call))) {
            PhonePricingTextView costLabelTextView = (PhonePricingTextView) itemView.findViewById(R.id.cost_label);
            costLabelTextView.setSpidItem(spidItem);
        }

        return handleTemplateMapping(itemView, spidOutput, spidItem);
    }

    /**
     * Handle the mapping.
     *
     * @param itemView view which will be filled with item data
     * @param output   the output that needs to be mapped
     * @param item     the item that contains this output
     */
    private boolean handleTemplateMapping(final View itemView,
                                          final SpidOutput output,
                                          @Nullable final SpidItem item) {
        // Only an icon output in a background layout returns true. The tint path returns false,
        // leaving the image output unhandled.
        boolean handled = false;

        if (output.getType() == SpidOutput.SpidOutputType.IMAGE && item != null) {
            if (output.getPosition().equals(ICON_POSITION)
                    && SMMTemplateMappingConfig.TEMPLATE_ICONS_BACKGROUND_LAYOUTS.contains(item.getLayout())) {

                applyTemplateToIcon(itemView, output, item);
                handled = true;

            } else if (output.getPosition().equals(IMAGE_POSITION)
                    && SMMTemplateMappingConfig.TEMPLATE_TINT_IMAGE_LAYOUT.contains(item.getLayout())) {

                applyTemplateToImage(itemView, item);

            }
        }
        return handled;
    }

    private void applyTemplateToIcon(final View itemView,
                                     final SpidOutput output,
                                     final SpidItem item) {
        // Check if the current view is the SpidTableListView for the mapping method
        boolean isTableListView = false;
        ImageView imageView;
        ImageView imageBackground;
        // Table list views expose their image views through a map keyed by position name, so the
        // icon and its background come from there; other rows are searched by view id.
        if (itemView instanceof SpidTableListView) {
            isTableListView = true;
            imageView = ((SpidTableListView) itemView).getImageViewsMap().get(ICON_POSITION);
            imageBackground = ((SpidTableListView) itemView).getImageViewsMap()
                .get(ICON_BACKGROUND_POSITION);
        } else {
            imageView = (ImageView) itemView.findViewById(R.id.icon);
            imageBackground
                = (ImageView) itemView.findViewById(R.id.icon_background);
        }

        // If the icon view is not available, fall back to the background view
        if (imageView == null) {
            imageView = imageBackground;
        }

        // Get the template from the icon mapping
        String iconName = output.getValue().replace("local://", "");
        // Precedence, from lowest to highest: DEFAULT, then the icon map's template, then a
        // non-default template set on the item. For example, an icon mapped to TEMPLATE_2 on an
        // item set to TEMPLATE_5 ends with TEMPLATE_5, while the same icon on a DEFAULT item keeps
        // TEMPLATE_2.
        SpidItem.Template template = SpidItem.Template.DEFAULT;

        SMMIconMap iconMap = SMMIconList.getIconsMap().get(iconName);
        if (iconMap != null) {
            template = iconMap.getTemplate();
        }

        // The template is override from the attribute mapping
        if (item.getTemplate() != SpidItem.Template.DEFAULT) {
            template = item.getTemplate();
        }

        // Apply the template
        if (template != SpidItem.Template.DEFAULT) {
            int templateColor = getColorForTemplate(template);
            // The background drawable is mutated before recoloring, so the change does not spread
            // to other views sharing the same drawable state. Shape and gradient backgrounds keep
            // their shape; any other background is replaced by a plain color.
            if (imageBackground.getBackground() instanceof ShapeDrawable) {
                ((ShapeDrawable) imageBackground.getBackground().mutate()).getPaint().setColor(templateColor);
            } else if (imageBackground.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) imageBackground.getBackground().mutate()).setColor(templateColor);
            } else {
                imageBackground.setBackgroundColor(templateColor);
            }
        } else {
            // We need to reset the color because of recycled views, and hide the colored background
            // view as inflated; when it is also the icon view, the mapping below shows it again.
            Resources resources = imageView.getResources();
            imageView.setBackgroundColor(resources.getColor(R.color.transparent));
            imageBackground.setVisibility(View.GONE);
        }

        // Apply the mapping
        if (template != SpidItem.Template.DEFAULT) {
            // With a template, the icon is drawn on the colored background view. Without one, it
            // goes to the icon view, which is the background view itself when no icon view was
            // found.
            SpidTemplateMapping.mapImageToView(imageBackground, output.getValue(), isTableListView);
        } else {
            SpidTemplateMapping.mapImageToView(imageView, output.getValue(), isTableListView);
        }
    }

    private void applyTemplateToImage(final View itemView,
                                      final SpidItem item) {
        int tintColor;
        // DEFAULT items use the shared default tint color rather than the transparent color that
        // getColorForTemplate returns for them.
        if (item.getTemplate() == SpidItem.Template.DEFAULT) {
            Resources resources = EIApplication.getResourcesContext().getResources();
            tintColor = resources.getColor(R.color.default_tint);
        } else {
            tintColor = getColorForTemplate(item.getTemplate());
        }

        itemView
            .findViewById(R.id.image_tint)
            .setBackgroundColor(tintColor);
    }

    /**
     * Get the color for the current template
     *
     * @param template the template
     * @return the color for the template
     */
    public static int getColorForTemplate(SpidItem.Template template) {
        Resources resources = EIApplication.getResourcesContext().getResources();
        int templateColor;
        // TEMPLATE_1 to TEMPLATE_7 map to color1 to color7; DEFAULT and any other value give
        // transparent.
        switch (template) {
            case TEMPLATE_1:
                templateColor = resources.getColor(R.color.color1);
                break;
            case TEMPLATE_2:
                templateColor = resources.getColor(R.color.color2);
                break;
            case TEMPLATE_3:
                templateColor = resources.getColor(R.color.color3);
                break;
            case TEMPLATE_4:
                templateColor = resources.getColor(R.color.color4);
                break;
            case TEMPLATE_5:
                templateColor = resources.getColor(R.color.color5);
                break;
            case TEMPLATE_6:
                templateColor = resources.getColor(R.color.color6);
                break;
            case TEMPLATE_7:
                templateColor = resources.getColor(R.color.color7);
                break;
            default:
                templateColor = resources.getColor(R.color.transparent);
                break;
        }

        return templateColor;
    }
}
