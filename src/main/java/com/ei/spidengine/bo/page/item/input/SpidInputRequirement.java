/*
 * Holds one input requirement as a type, a value and an error message. checkSpidValidity adds one
 * error to the caller's list for each failed check: the type must be set and the value must be
 * non-blank. toString and getSpidDescription both return the raw value.
 */
package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidInputRequirement implements Serializable, SpidGrammarChecker {
	
	public enum SpidInputRequirementType {
		MAX_LENGTH,
		CHECKED,
		CLICKED,
		MIN_LENGTH,
		DATE,
	}
	
	private SpidInputRequirementType type;
	private String errorMessage;
	private String value;
	
    public String getValue() {
    	return value;
    }
	
    public void setValue(String value) {
    	this.value = value;
    }
    
	public SpidInputRequirementType getType() {
		return type;
	}

	public void setType(SpidInputRequirementType type) {
		this.type = type;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	@Override
	public String toString() {
		// Returns null while no value has been set.
		return getValue();
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {
		// Both checks always run, so a requirement missing both type and value adds two errors and
		// returns false. No warning is ever added.
		boolean isValid = true;
		
		if(getType() == null) {
			errors.add(new SpidDebugError("Missing or invalid requirement type", this, position));
			isValid = false;
		}
		
		if(getValue() == null) {
			errors.add(new SpidDebugError("Missing requirement value", this, position));
			isValid = false;
		} else if(getValue().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty requirement value", this, position));
			isValid = false;
		}
		
		return isValid;
	}

	@Override
	public String getSpidDescription() {
		return this.toString();
	}
}
