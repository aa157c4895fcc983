/*
 * Layout that shows a price as a whole-number text and a fractional text followed by the currency
 * symbol. The two child views are looked up lazily on the first setAmount call, so that call must
 * come after the children exist.
 */
package com.ei.smm.views.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.smm.R;

import java.text.DecimalFormat;
import java.util.Currency;

public class ProductAmountView extends RelativeLayout
{

    private TextView integerTextView;
    private TextView fractionalTextView;

    /**
     * Always two fraction digits after a leading separator, e.g. 0.5 becomes ".50" in a locale
     * that uses a dot.
     */
    private DecimalFormat fractionalFormat = new DecimalFormat(".00");

    public ProductAmountView(Context context) {
        super(context);
    }

    public ProductAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(21)
    public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init()
    {
        integerTextView = (TextView) findViewById(R.id.integer);
        fractionalTextView = (TextView) findViewById(R.id.fractional);
    }

    @SuppressLint("SetTextI18n")
	public void setAmount(Amount amount)
    {
        if (integerTextView == null)
        {
            init();
        }

        // Integer part
        long integer = (long) amount.getAmount();

        // Fractional part
        double fractional = amount.getAmount() - integer;

        // Update views
        integerTextView.setText(String.valueOf(integer));
        // getCurrency must return an ISO 4217 code that Currency.getInstance accepts.
        fractionalTextView.setText(fractionalFormat.format(fractional) + Currency.getInstance(amount.getCurrency()).getSymbol());
    }
}
