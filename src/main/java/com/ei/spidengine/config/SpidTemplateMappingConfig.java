package com.ei.spidengine.config;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.ResourcesUtils;

/**
 * Configure the mapping of an output with its linked control for a particular SPID client.
 *
 */
public class SpidTemplateMappingConfig {
	
	/**
	 * Get the drawable identifier for a specific RES name without extension.
	 * @param control The control that will use this image, or null to use the application resources context.
	 * @param resName The name of the drawable without extension (for example : for icon.png, use "icon").
	 * @return The drawable identifier found for this name.
	 */
	public int getDrawableIdForLocalImage(ImageView control, String resName) {
		// The control's own context is preferred for the lookup. Without a control, the
		// application resources context is used, so a null control is allowed.
		Context ctx;
		if(control != null)
			ctx = control.getContext();
		else
			ctx = EIApplication.getResourcesContext();
		
		return ResourcesUtils.getDrawableId(ctx, resName);
	}
	
	/**
	 * Called each time an output will be mapped using a control in the application.<p>
	 * Override this method to apply a specific configuration to the built view for your application.
	 * @param itemView The rebuilt view before mapping the output to the corresponding control.
	 * @param output The output that will be mapped.
	 * @param supposedItem The item that could contains this output, maybe the parent, or a grandparent.
	 * @return false by default.
	 */
	public boolean onOutputWillBeMapped(View itemView, SpidOutput output, SpidItem supposedItem) {
		// The base implementation leaves the view unchanged and always returns false.
		return false;
	}
}
