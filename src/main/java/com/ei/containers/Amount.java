package com.ei.containers;

import com.ei.containers.amount.parser.ClassicAmountParser;
import com.ei.containers.common.Container;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * A sum of money: a value and an ISO 4217 currency code (which may be null).
 */
public class Amount implements Container, Serializable
{
	/**
	 * Always shows the sign: "+1 234,50", "-3,00".
	 */
	public static final NumberFormat SIGNED_AMOUNT_FORMATTER = new DecimalFormat("+#,##0.00;-#,##0.00", DecimalFormatSymbols.getInstance(Locale.FRANCE));

	/**
	 * Shows the sign of negative values only: "1 234,50", "-3,00".
	 */
	public static final NumberFormat SYMBOL_AMOUNT_FORMATTER = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.FRANCE));

	private final double amount;
	private final String currency;

	public Amount(double amount, String currency)
	{
		this.amount = amount;
		this.currency = currency;
	}

	/**
	 * Parses text such as "+1 234,50EUR" with {@link ClassicAmountParser}.
	 *
	 * @return null for null or blank text
	 */
	public static Amount parse(String s)
	{
		return (Amount) new ClassicAmountParser().parse(s);
	}

	/**
	 * @return the currency symbol in French, e.g. "€" for "EUR"; an unknown code is returned as
	 * it is and null gives ""
	 */
	public static String replaceCurrencyWithSign(String currency)
	{
		if (currency == null)
		{
			return "";
		}
		try
		{
			return Currency.getInstance(currency).getSymbol(Locale.FRANCE);
		}
		catch (IllegalArgumentException e)
		{
			return currency;
		}
	}

	public double getAmount()
	{
		return amount;
	}

	public String getCurrency()
	{
		return currency;
	}

	/**
	 * @return true for zero and positive values
	 */
	public boolean isPositive()
	{
		return amount >= 0;
	}

	/**
	 * @return the value formatted by the formatter, followed by a space and the currency symbol
	 * when there is a currency
	 */
	public String format(NumberFormat formatter)
	{
		String value;
		synchronized (formatter)
		{
			value = formatter.format(amount);
		}
		return currency == null ? value : value + " " + replaceCurrencyWithSign(currency);
	}
}
