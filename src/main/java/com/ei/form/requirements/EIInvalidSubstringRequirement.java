package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * See {@link EIRequirement}.
 * <p>
 *     Check if a substring is present in the field.
 * </p>
 */
public class EIInvalidSubstringRequirement extends EIRequirement {
    /** Array of String of the chars that can't be present in the string */
    private String[] invalidSubstring;

    /**
     * See {@link EIRequirement#EIRequirement} .
     * @param substring String that can't be include in the input of the user
     */
    public EIInvalidSubstringRequirement(String... substring){
        invalidSubstring = substring;
    }


    @Override
    public boolean isObjectValid(Object object, EIFormError error) {


        // With no substrings configured, or a null input, the value is always valid.
        if(invalidSubstring == null || invalidSubstring.length == 0 || object == null) {
            return true;
        }
        else{
            for(String str : invalidSubstring){
                // The match is case-sensitive on toString() and stops at the first forbidden
                // substring. Only the requirement is recorded; no error code is added.
                if(object.toString().contains(str)){
                    error.setRequirementNotMet(this);
                    return false;
                }
            }
            return true;
        }

    }
}
