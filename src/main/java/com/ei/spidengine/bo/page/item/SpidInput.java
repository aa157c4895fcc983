package com.ei.spidengine.bo.page.item;

import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A form input of an item. Every value travels as a string.
 */
public class SpidInput implements Serializable, SpidGrammarChecker
{
	/** Request parameter name */
	private String name;
	private SpidInputType type;
	/** Initial value */
	private String value;
	/** Hint, or the label of a checkbox */
	private String placeholder;
	/** Name of the input's layout resource */
	private String layout;
	/** Id name of the input's holder in the item layout */
	private String position;
	/** Bounds and step of a slider */
	private String min;
	private String max;
	private String step;
	private boolean readOnly;
	/** A change of the value refreshes the form */
	private boolean dynamicInput;
	private ArrayList<SpidInputRequirement> requirements;
	/** Rows of a list picker */
	private ArrayList<SpidInputItem> inputItems;
	/** Name of the layout resource of a list picker row */
	private String inputItemLayout;

	public String getName()
	{
		return name;
	}

	public SpidInputType getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public String getPlaceholder()
	{
		return placeholder;
	}

	public String getLayout()
	{
		return layout;
	}

	public String getPosition()
	{
		return position;
	}

	public String getMin()
	{
		return min;
	}

	public String getMax()
	{
		return max;
	}

	public String getStep()
	{
		return step;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public boolean isDynamicInput()
	{
		return dynamicInput;
	}

	public ArrayList<SpidInputRequirement> getRequirements()
	{
		return requirements;
	}

	public ArrayList<SpidInputItem> getInputItems()
	{
		return inputItems;
	}

	public String getInputItemLayout()
	{
		return inputItemLayout;
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path)
	{
		boolean valid = true;
		if (getName() == null)
		{
			errors.add(new SpidDebugError("Missing input name", this, path));
			valid = false;
		}
		if (getType() == null)
		{
			errors.add(new SpidDebugError("Missing input type or incorrect type", this, path));
			valid = false;
		}
		else if (getType() != SpidInputType.HIDDEN)
		{
			// Every visible input is inflated from its layout into its position.
			if (getLayout() == null)
			{
				errors.add(new SpidDebugError("Missing input layout", this, path));
				valid = false;
			}
			else if (!SpidDebugHelper.isLayoutAvailable(getLayout()))
			{
				errors.add(new SpidDebugError("Incorrect input layout, this layout is not available or does not exist in the app.", this, path));
				valid = false;
			}
			if (getPosition() == null)
			{
				errors.add(new SpidDebugError("Missing input position", this, path));
				valid = false;
			}
			if (getType() == SpidInputType.SLIDER && (getMin() == null || getMax() == null || getStep() == null))
			{
				errors.add(new SpidDebugError("Missing slider min, max or step", this, path));
				valid = false;
			}
			if (getType() == SpidInputType.LISTPICKER)
			{
				if (getInputItems() == null)
				{
					errors.add(new SpidDebugError("Missing list picker input items", this, path));
					valid = false;
				}
				if (getInputItemLayout() == null || !SpidDebugHelper.isLayoutAvailable(getInputItemLayout()))
				{
					errors.add(new SpidDebugError("Missing or incorrect list picker input item layout", this, path));
					valid = false;
				}
			}
		}
		if (getRequirements() != null)
		{
			for (int i = 0; i < getRequirements().size(); i++)
			{
				valid &= getRequirements().get(i).checkSpidValidity(errors, warnings, path + "/requirements[" + i + "]");
			}
		}
		return valid;
	}

	@Override
	public String getSpidDescription()
	{
		return "Item: input; Type: " + type + "; Name: " + name;
	}

	/**
	 * Input types
	 */
	public enum SpidInputType
	{
		/** Text field */
		TEXT,
		/** Numeric text field */
		NUMBER,
		/** Password field */
		PASSWORD,
		/** Choice among the input items */
		LISTPICKER,
		/** Check box, value "true" or "false" */
		CHECKBOX,
		/** Slider between min and max */
		SLIDER,
		/** Date chooser */
		DATE,
		/** Time chooser */
		TIME,
		/** Value sent without any view */
		HIDDEN,
		/** Picture, value in base 64 */
		SCAN
	}
}
