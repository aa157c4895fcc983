/*
 * Two Robolectric tests running under the fr-rFR qualifier check how Amount and Date values are
 * read from text and JSON and then shown by views, form items and cost labels. The first test
 * feeds Amount.parse and the Gson parser from JSONUtils. It then routes amounts into an
 * SMMTextView through SpidTemplateMapping, into the ProductAmountView of an inflated product card
 * and into SpecialPhoneNumbersUtils labels. The second sends Date.parse results into date and time
 * form items and round-trips a JSON date through Date.format. Each view is built on the
 * Robolectric application, and the tests share no state.
 */
package com.ei.containers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ei.bo.EISpecialPhoneNumber;
import com.ei.bo.EISpecialPhoneNumber.PhoneType;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EITimeChooserFormItem;
import com.ei.smm.R;
import com.ei.smm.views.widgets.ProductAmountView;
import com.ei.smm.views.widgets.SMMTextView;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.utils.SpecialPhoneNumbersUtils;
import com.ei.webservice.json.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Amounts and dates as the pages, forms, JSON responses and pricing labels of a French device read and show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class ValuesTest
{
	@Test
	public void amountIsParsedAndShownAsPagesCardsAndPricingLabelsDo()
	{
		// Surrounding spaces, the plus sign, the space between thousands and the comma decimal are
		// all accepted, and the trailing letters become the currency: " +1 234,50EUR " gives
		// 1234.5 and EUR.
		Amount parsed = Amount.parse(" +1 234,50EUR ");
		assertEquals("1234.5 EUR", parsed.getAmount() + " " + parsed.getCurrency());
		Amount plain = Amount.parse("12");
		// Without a currency suffix the currency stays null, so the concatenation prints the word
		// null.
		assertEquals("12.0 null", plain.getAmount() + " " + plain.getCurrency());
		// Blank input yields null rather than a zero amount.
		assertNull(Amount.parse(" "));
		// The shared Gson parser turns a JSON string into an Amount with the same text rules, and
		// the zero delta demands exactly 29.99.
		assertEquals(29.99, JSONUtils.getEIGsonParser().fromJson("\"29,99EUR\"", Amount.class).getAmount(), 0);

		Context context = RuntimeEnvironment.getApplication();
		SMMTextView label = new SMMTextView(context, Robolectric.buildAttributeSet().build());
		// A negative amount keeps its minus sign, gets a space before the euro sign, and switches
		// the label to the negative colour resource.
		SpidTemplateMapping.mapAmountToView(label, "-4,90EUR");
		assertEquals("-4,90 \u20ac", label.getText().toString());
		assertEquals(context.getResources().getColor(R.color.common_negative_color), label.getCurrentTextColor());
		SpidTemplateMapping.mapAmountToView(label, "29,99EUR");
		// A positive amount is given an explicit plus sign.
		assertEquals("+29,99 \u20ac", label.getText().toString());

		View card = LayoutInflater.from(context).inflate(R.layout.item_detail_card_product, null);
		((ProductAmountView) card.findViewById(R.id.amount)).setAmount(Amount.parse("29,99EUR"));
		// The card splits 29,99 into an integer part and a comma-led fraction with the euro sign
		// attached, each in its own TextView.
		assertEquals("29", ((TextView) card.findViewById(R.id.integer)).getText().toString());
		assertEquals(",99\u20ac", ((TextView) card.findViewById(R.id.fractional)).getText().toString());

		// pricing labels: camelCase placeholders, the per-minute cost first
		assertEquals("Service 0,35 \u20ac/min + prix d'un appel",
				SpecialPhoneNumbersUtils.getComputedCostLabel(PhoneType.PAID_SERVICE_PAID_CALL, Amount.parse("0,35EUR"), Amount.parse("0,80EUR")));
		// With no per-minute cost the per-call cost is used, and 0,80 prints as 0,8, so this label
		// does not keep two decimals.
		assertEquals("Service 0,8 \u20ac/appel + prix d'un appel",
				SpecialPhoneNumbersUtils.getComputedCostLabel(PhoneType.PAID_SERVICE_PAID_CALL, null, Amount.parse("0,80EUR")));
		// A free service with a free call needs neither amount, so both may be null.
		assertEquals("Service et appel gratuits", SpecialPhoneNumbersUtils.getComputedCostLabel(PhoneType.FREE_SERVICE_FREE_CALL, null, null));
		// a paid number priced by its own label alone
		assertTrue(SpecialPhoneNumbersUtils.isValidSpecialPhoneNumber(JSONUtils.getEIGsonParser().fromJson(
				"{\"phoneType\":\"PAID_SERVICE_PAID_CALL\",\"costLabel\":\"0,50 \u20ac l'appel\"}", EISpecialPhoneNumber.class)));
	}

	@Test
	public void dateIsParsedFromPagesAndFormattedForWebServices()
	{
		Context context = RuntimeEnvironment.getApplication();
		// form inputs receive the page's value through Date.parse and send it back in the web-service form
		EIDateChooserFormItem day = new EIDateChooserFormItem(new TextView(context), new FrameLayout(context));
		// Date.parse accepts the ISO day form; the widget shows it day first with slashes, while
		// getValue gives the web-service form with a midnight time.
		day.setDate(Date.parse("1990-05-14"));
		assertEquals("14/05/1990", day.getWidget().getText().toString());
		assertEquals("1990-05-14T00:00:00", day.getValue());
		EITimeChooserFormItem time = new EITimeChooserFormItem(new TextView(context), new FrameLayout(context));
		// A bare hours:minutes string parses too, and substring(10) skips the date part of the
		// value, which the test leaves unchecked.
		time.setDate(Date.parse("14:30"));
		assertEquals("14:30", time.getWidget().getText().toString());
		assertEquals("T14:30:00", ((String) time.getValue()).substring(10));

		Date sent = JSONUtils.getEIGsonParser().fromJson("\"2024-12-25T14:30:00\"", Date.class);
		// Casting null to String[] passes a null varargs array rather than an array holding one
		// null.
		assertEquals("2024-12-25T14:30:00", sent.format(Date.CLASSIC_WS_DATE_FORMATTER, (String[]) null));
		// A slash-separated day and free text both give null instead of throwing.
		assertNull(Date.parse("25/12/2024"));
		assertNull(Date.parse("demain"));
	}
}
