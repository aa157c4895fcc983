/*
 * Turns a text amount into an Amount that holds a double and an optional currency code. parse
 * trims the input and asks haveCurrency whether the last three characters are all letters.
 * getAmountValue then reads the number from the rest, and getCurrency cuts off the code. Null or
 * blank input gives null, and an unreadable number gives a value of 0.
 */
package com.ei.containers.amount.parser;

import com.ei.containers.Amount;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

public class ClassicAmountParser implements Parser {

    protected static final int CURRENCY_LENGTH = 3;

    @Override
    public Container parse(final String argAmountString) {
        String amountString = argAmountString;
        
        if (amountString != null) {
            // Remove leading and ending whitespace, tabs, etc.
            amountString = amountString.trim();
        }
        
        Amount result = null;
        // Example: " +1 234,5 EUR" trims to "+1 234,5 EUR", which gives the number "1234.5" and
        // the currency "EUR".
        if ((amountString != null) && !"".equals(amountString)) {
            double value;
            String currency = null;
            boolean haveCurrency = haveCurrency(amountString);
            try {
                value = getAmountValue(amountString, haveCurrency);
                if (haveCurrency) {
                    currency = getCurrency(amountString);
                }
            } catch (final NumberFormatException e) {
                value = 0;
            } catch (final StringIndexOutOfBoundsException e) {
                value = 0;
            }
            result =  new Amount(value, currency);
        }
        
        return result;
    }

    protected static boolean haveCurrency(final String amount) {
        
        int indexOfFirstCurrencyLetter;
        boolean result = false;
        // Shorter strings cannot hold a code; the loop stops at the first non-letter.
        if (amount.length() >= CURRENCY_LENGTH) {
            result = true;
            indexOfFirstCurrencyLetter = amount.length() - CURRENCY_LENGTH;
            for (int i = indexOfFirstCurrencyLetter; result && (i < amount.length()); i++) {
                if (!Character.isLetter(amount.charAt(i))) {
                    result = false;
                }
            }
        }
        
        return result;
    }

    protected static double getAmountValue(final String amount, final boolean haveCurrency)
            throws NumberFormatException {
        
        String amountSubstring;
        if (haveCurrency) {
            amountSubstring = amount.substring(0, amount.length() - CURRENCY_LENGTH);
        } else {
            amountSubstring = amount;
        }
        
        // remove '+' and spaces, then change ','-separator into '.'-separator
        amountSubstring = amountSubstring.replace("+", "");
        amountSubstring = amountSubstring.replaceAll(" ", "");
        // Only ',' is mapped to '.', so "1.234,5" becomes "1.234.5", which throws and becomes 0 in
        // parse.
        String currencyAdjustedAmount = amountSubstring.replace(",", ".");
        
        return Double.valueOf(currencyAdjustedAmount).doubleValue();
        
    }
    
    protected static String getCurrency(final String amount)
            throws NumberFormatException {
        
        // Callers check haveCurrency first; with fewer than three characters substring would
        // throw.
        return amount.substring(amount.length() - CURRENCY_LENGTH);
        
    }
    
}
