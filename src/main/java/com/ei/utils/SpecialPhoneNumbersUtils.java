/*
 * Builds the cost label for a special phone number from its type and its per-minute or per-call
 * amount, and decides whether such a number has enough data to show. isValidSpecialPhoneNumber
 * calls getComputedCostLabel and falls back to the number's own cost label. The paid case formats
 * its amount through specificFormatter.
 */
package com.ei.utils;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.containers.Amount;

public class SpecialPhoneNumbersUtils {


    public static String getComputedCostLabel(EISpecialPhoneNumber.PhoneType phoneType, Amount costPerMinute, Amount costPerCall){
        String callCostText = null;

        // Any type other than the three cases below leaves callCostText null.
        switch (phoneType){
            case FREE_SERVICE_FREE_CALL:
                callCostText = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_free_service_free_call);
                break;

            case FREE_SERVICE_PAID_CALL:
                callCostText = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_free_service_paid_call);
                break;

            case PAID_SERVICE_PAID_CALL:
                String costType = "";
                String formattedAmount = "";

                // The per-minute cost wins. The per-call cost is used only when costPerMinute is
                // null. Without either amount null is returned, and isValidSpecialPhoneNumber then
                // rests on the number's own cost label.
                if(costPerMinute == null && costPerCall == null){
                    break;
                }
                if(costPerMinute != null){
                    costType = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_per_minute);
                    formattedAmount = specificFormatter(costPerMinute);
                } else {
                    costType = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_per_call);
                    formattedAmount = specificFormatter(costPerCall);
                }
                // The price is first filled into the per-minute or per-call template, and that
                // text then fills callCost in the paid-call template.
                callCostText = Phrase.from(R.string.sva_paid_service_paid_call)
                        .put("callCost", Phrase.from(costType).put("price", formattedAmount).toString())
                        .toString();
                break;
        }

        return callCostText;
    }


    public static boolean isValidSpecialPhoneNumber(EISpecialPhoneNumber specialPhoneNumber){
        // The type is checked first because getComputedCostLabel switches on it, and a switch on a
        // null enum throws NullPointerException.
        return specialPhoneNumber.getPhoneType() != null && (getComputedCostLabel(specialPhoneNumber.getPhoneType(), specialPhoneNumber.getCostPerMinute(), specialPhoneNumber.getCostPerCall()) != null || specialPhoneNumber.getCostLabel() != null);
    }


    public static String specificFormatter(Amount amount){
        // The decimal point becomes a comma, and the text returned by
        // Amount.replaceCurrencyWithSign for the currency follows after a space, so 1.5 gives "1,5
        // " and then that text.
        return String.valueOf(amount.getAmount()).replace(".", ",") + " " + Amount.replaceCurrencyWithSign(amount.getCurrency());
    }

}
