package com.ei.form.item;

import android.view.View;

/**
 * A form item backed by one input widget.
 */
public interface EIWidgetInterface<T extends View>
{
	T getWidget();
}
