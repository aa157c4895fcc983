package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.bo.common.SpidOutput;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a LISTPICKER input.
 */
public class SpidInputItem implements Serializable
{
	/** Value submitted when the row is selected */
	private String value;
	/** Initially selected row */
	private boolean selected;
	/** Outputs drawn in the input's item layout */
	private ArrayList<SpidOutput> outputs;

	public String getValue()
	{
		return value;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public ArrayList<SpidOutput> getOutputs()
	{
		return outputs;
	}

	/**
	 * @return the submitted value
	 */
	@Override
	public String toString()
	{
		return value;
	}
}
