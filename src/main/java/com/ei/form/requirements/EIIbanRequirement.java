package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <q>See</q> {@link EIRequirement}.
 * <p>
 *     Check the IBAN code entered against the expected length of its state and its checksum.
 * </p>
 */
public class EIIbanRequirement extends EIRequirement {

    /** Hashmap that contains the IBAN code and the length of each state.
     * The key is the code and the mapped value is the length. */
    private static Map<String, Integer> stateCode = new HashMap<>();
    static Map<String,Integer> getStateCode() {
        return stateCode;
    }

    /**
     * This error occurs when the input value is null.
     */
    public static final int ERROR_NULL = 1;
    /**
     * This error occurs when the input value has not the length expected for its state code.
     */
    public static final int ERROR_BAD_LENGTH = 2;
    /**
     * This error occurs when the value calculated does not have 1 as remainder.
     */
    public static final int ERROR_BAD_REMAINDER = 3;

    static {
        final HashMap<String,Integer> temp = new HashMap<>();
        // Maps a two-letter state code to the total IBAN length, counting the four leading
        // characters. A code missing here always fails checkLength.
        temp.put("AL",28);temp.put("AD",24);temp.put("AT",20);temp.put("AZ",28);temp.put("BH",22);temp.put("BE",16);temp.put("BA",20);temp.put("BR",29);temp.put("BG",22);temp.put("CR",22);temp.put("HR",21);temp.put("CY",28);temp.put("CZ",24);temp.put("DK",18);temp.put("DO",28);temp.put("EE",20);temp.put("FO",18);temp.put("FI",18);temp.put("FR",27);temp.put("GE",22);temp.put("DE",22);temp.put("GI",23);temp.put("GR",27);temp.put("GL",18);temp.put("GT",28);temp.put("HU",28);temp.put("IS",26);temp.put("IE",22);temp.put("IL",23);temp.put("IT",27);temp.put("JO",30);temp.put("KZ",20);temp.put("KW",30);temp.put("LV",21);temp.put("LB",28);temp.put("LI",21);temp.put("LT",20);temp.put("LU",20);temp.put("MK",19);temp.put("MT",31);temp.put("MR",27);temp.put("MU",30);temp.put("MC",27);temp.put("MD",24);temp.put("ME",22);temp.put("NL",18);temp.put("NO",15);temp.put("PK",24);temp.put("PS",29);temp.put("PL",28);temp.put("PT",25);temp.put("QA",29);temp.put("SM",27);temp.put("SA",24);temp.put("RS",22);temp.put("SK",24);temp.put("SI",19);temp.put("ES",24);temp.put("SE",24);temp.put("CH",21);temp.put("TN",24);temp.put("TR",26);temp.put("AE",23);temp.put("GB",22);temp.put("VG",24);

        // Built in a local map and published read-only, so callers of getStateCode cannot change
        // the expected lengths.
        stateCode = Collections.unmodifiableMap(temp);
    }

    /** <q>See</q> {@link EIRequirement#EIRequirement}. */
    public EIIbanRequirement() {

    }


    @Override
    public boolean isObjectValid(Object object, EIFormError error) {


        // Every failing branch writes into error, so error must not be null when the input can be
        // invalid.
        if(object == null) {
            error.setRequirementNotMet(this);
            error.getErrorCodes().add(ERROR_NULL);
            return false;
        }
        else{
            // Spaces are removed before the length check, so grouped input such as four-character
            // blocks still matches the expected length.
            String ibanCode = object.toString().replace(" ","");
            ibanCode = ibanCode.toUpperCase(Locale.ROOT);
            if(!checkLength(ibanCode)){
                error.setRequirementNotMet(this);
                error.getErrorCodes().add(ERROR_BAD_LENGTH);
                return false;
            }
            else {
                // After the length check the input has at least 15 characters, the smallest length
                // in the table, so the first 9-digit slice below always exists.
                StringBuilder ibanFormat = convertChar(ibanCode.toCharArray());//Convert the letters into their equivalent digits

                long remainder;
                try {
                    int parcelStart = 9;
                    // A 9-digit value fits in a long. Taking it mod 97 leaves at most two digits
                    // to carry into each parcel.
                    remainder = ((Long.valueOf(ibanFormat.substring(0,parcelStart))) % 97);

                    //The modulo 97 is computed by parcels of at most 7 digits, in order to avoid overflowing the type size of the number.
                    do {
                        // Parcels are 7 digits except the last. For 32 digits they are 0-9, 9-16,
                        // 16-23, 23-30 and 30-32, so the last one has length 2.
                        int parcelLength = Math.min(parcelStart + 7, ibanFormat.length()) - parcelStart;
                        // At most 96 * 10^7 + 9999999, about 9.7e9, so the long never overflows.
                        // The do loop always runs once, which is valid because the length is at
                        // least 15.
                        remainder = ((long) Math.pow(10, parcelLength) * remainder + (Long.valueOf(ibanFormat.substring(parcelStart,parcelStart + parcelLength)))) % 97;
                        parcelStart+=7;
                    } while (parcelStart < ibanFormat.length());
                } catch (NumberFormatException e) {
                    //The input contains characters that are neither letters nor digits
                    remainder = -1;
                }
                // The -1 set by the catch never equals 1, so input with other characters is
                // reported as ERROR_BAD_REMAINDER.
                if(remainder == 1){
                    return true;
                }
                else{
                    error.setRequirementNotMet(this);
                    error.getErrorCodes().add(ERROR_BAD_REMAINDER);
                    return false;
                }

            }
        }

    }

    /**
     * Check the length of the string. According to the HashMap, the string must have the same length specified with the state code.
     * @param checkString String of the input
     * @return   True if the string is valid, false else.
     */
    private boolean checkLength(String checkString){

        // Input shorter than two characters, or with an unknown state code, is rejected.
        if(checkString.length() >= 2){

            if(getStateCode().containsKey(checkString.substring(0,2))){
                return checkString.length() == getStateCode().get(checkString.substring(0, 2));
            }
        }
        return false;
    }

    /**
     * Convert an array of char into a stringBuilder with changed letter into its equivalent of two digits numbers.
     * The first four chars are moved to the end.
     * @param chars Array of chars of the input user
     * @return StringBuilder value with the correct number
     */
    private StringBuilder convertChar(char[] chars){
        //Dispose a String Builder with extra space
        StringBuilder builder = new StringBuilder(chars.length+2);

        // The first four characters (state code and check digits) are moved to the end. For
        // example, "GB82" followed by the rest becomes the rest followed by "161182".
        for(int i = 4; i < chars.length ; i++){
            replaceCharByDigit(builder,chars[i]);
        }
        for(int i = 0; i < 4;i++){
            replaceCharByDigit(builder,chars[i]);
        }

        return builder;
    }

    /**
     * Append the number corresponding to the char
     * @param sb StringBuilder to store the number
     * @param c character of the user input
     */
    private void replaceCharByDigit(StringBuilder sb, char c){

        // A to Z map to 10 to 35. Any other character is appended unchanged, so digits pass
        // through and anything else makes the later Long.valueOf throw.
        if (c == 'A')
            sb.append("10");
        else if (c == 'B')
            sb.append("11");
        else if (c == 'C')
            sb.append("12");
        else if (c == 'D')
            sb.append("13");
        else if (c == 'E')
            sb.append("14");
        else if (c == 'F')
            sb.append("15");
        else if (c == 'G')
            sb.append("16");
        else if (c == 'H')
            sb.append("17");
        else if (c == 'I')
            sb.append("18");
        else if (c == 'J')
            sb.append("19");
        else if (c == 'K')
            sb.append("20");
        else if (c == 'L')
            sb.append("21");
        else if (c == 'M')
            sb.append("22");
        else if (c == 'N')
            sb.append("23");
        else if (c == 'O')
            sb.append("24");
        else if (c == 'P')
            sb.append("25");
        else if (c == 'Q')
            sb.append("26");
        else if (c == 'R')
            sb.append("27");
        else if (c == 'S')
            sb.append("28");
        else if (c == 'T')
            sb.append("29");
        else if (c == 'U')
            sb.append("30");
        else if (c == 'V')
            sb.append("31");
        else if (c == 'W')
            sb.append("32");
        else if (c == 'X')
            sb.append("33");
        else if (c == 'Y')
            sb.append("34");
        else if (c == 'Z')
            sb.append("35");
        else
            sb.append(c);
    }
}
