package com.ei.spidengine.bo.page.item;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.spidengine.webservice.SpidResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row or card of a page: a layout filled with outputs, and optionally inputs, sub-items, actions
 * and a link or preloaded content to open when clicked. Equality is identity.
 */
public class SpidItem implements Serializable, SpidGrammarChecker
{
	/** Identifier used to match the item across refreshes */
	private String uuid;
	/** Name of the item's layout resource */
	private String layout;
	/** Colour template, DEFAULT when null */
	private Template template;
	/** Visibility, VISIBLE when null */
	private SpidVisibility visibility;
	/** Error message to show on the item */
	private String error;
	private ArrayList<SpidOutput> outputs;
	private ArrayList<SpidInput> inputs;
	private ArrayList<SpidItem> subItems;
	private ArrayList<SpidItemAction> actions;
	/** Link followed on click */
	private SpidLink link;
	/** Content shown on click without any call */
	private SpidResponse nextContent;
	/** Condition showing the item in a form, null when always shown */
	private SpidItemCondition condition;

	/** Runtime state: a divider is drawn under the item */
	private transient boolean drawDivider;
	/** Runtime state: the item has been clicked */
	private transient boolean hasBeenClicked;
	/** Runtime state: form items kept disabled until this item is clicked */
	private transient ArrayList<EIGenericFormItem> itemsRequiringClick;

	public String getUuid()
	{
		return uuid;
	}

	public String getLayout()
	{
		return layout;
	}

	public Template getTemplate()
	{
		return template == null ? Template.DEFAULT : template;
	}

	public SpidVisibility getVisibility()
	{
		return visibility == null ? SpidVisibility.VISIBLE : visibility;
	}

	public String getError()
	{
		return error;
	}

	public void setError(CharSequence error)
	{
		this.error = error == null ? null : error.toString();
	}

	public boolean hasError()
	{
		return error != null && error.length() > 0;
	}

	public ArrayList<SpidOutput> getOutputs()
	{
		return outputs;
	}

	public ArrayList<SpidInput> getInputs()
	{
		return inputs;
	}

	public ArrayList<SpidItem> getSubItems()
	{
		return subItems;
	}

	public ArrayList<SpidItemAction> getActions()
	{
		return actions;
	}

	public SpidLink getLink()
	{
		return link;
	}

	public SpidResponse getNextContent()
	{
		return nextContent;
	}

	/**
	 * @return true when a click opens something: a link or preloaded content
	 */
	public boolean isClickable()
	{
		return link != null || nextContent != null;
	}

	public SpidItemCondition getCondition()
	{
		return condition;
	}

	public boolean hasCondition()
	{
		return condition != null;
	}

	public boolean isDrawDivider()
	{
		return drawDivider;
	}

	public void setDrawDivider(boolean drawDivider)
	{
		this.drawDivider = drawDivider;
	}

	public boolean isHasBeenClicked()
	{
		return hasBeenClicked;
	}

	public void setHasBeenClicked(boolean hasBeenClicked)
	{
		this.hasBeenClicked = hasBeenClicked;
	}

	/**
	 * @return the form items waiting for a click on this item, null when none
	 */
	public Iterable<EIGenericFormItem> getItemsRequiringClick()
	{
		return itemsRequiringClick;
	}

	public void addItemRequiringClick(EIGenericFormItem formItem)
	{
		if (itemsRequiringClick == null)
		{
			itemsRequiringClick = new ArrayList<>();
		}
		itemsRequiringClick.add(formItem);
	}

	/**
	 * Take the refreshed values of the same item. Each input of this item is replaced by the new
	 * item's input of the same name; inputs the new item does not carry are kept.
	 *
	 * @param newItem the refreshed item
	 */
	public void updateValueFrom(SpidItem newItem)
	{
		outputs = newItem.outputs;
		actions = newItem.actions;
		link = newItem.link;
		nextContent = newItem.nextContent;
		error = newItem.error;
		visibility = newItem.visibility;
		template = newItem.template;

		if (inputs != null && newItem.inputs != null)
		{
			for (int i = 0; i < inputs.size(); i++)
			{
				for (SpidInput newInput : newItem.inputs)
				{
					if (newInput.getName() != null && newInput.getName().equals(inputs.get(i).getName()))
					{
						inputs.set(i, newInput);
					}
				}
			}
		}
	}

	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path)
	{
		boolean valid = true;
		// Check layout
		if (getLayout() == null)
		{
			errors.add(new SpidDebugError("Missing item layout", this, path));
			valid = false;
		}
		else if (!SpidDebugHelper.isLayoutAvailable(getLayout()))
		{
			errors.add(new SpidDebugError("Incorrect item layout, this layout is not available or does not exist in the app.", this, path));
			valid = false;
		}
		// Outputs
		if (getOutputs() != null)
		{
			for (int i = 0; i < getOutputs().size(); i++)
			{
				SpidOutput output = getOutputs().get(i);
				if (output.getType() == null)
				{
					errors.add(new SpidDebugError("Missing output type or incorrect type", this, path + "/outputs[" + i + "]"));
					valid = false;
				}
				if (output.getPosition() == null)
				{
					errors.add(new SpidDebugError("Missing output position", this, path + "/outputs[" + i + "]"));
					valid = false;
				}
			}
		}
		// Inputs
		if (getInputs() != null)
		{
			for (int i = 0; i < getInputs().size(); i++)
			{
				valid &= getInputs().get(i).checkSpidValidity(errors, warnings, path + "/inputs[" + i + "]");
			}
		}
		// Sub items
		if (getSubItems() != null)
		{
			for (int i = 0; i < getSubItems().size(); i++)
			{
				valid &= getSubItems().get(i).checkSpidValidity(errors, warnings, path + "/subItems[" + i + "]");
			}
		}
		// Actions: one without a link does nothing
		if (getActions() != null)
		{
			for (int i = 0; i < getActions().size(); i++)
			{
				SpidItemAction action = getActions().get(i);
				if (action.getLink() == null)
				{
					warnings.add(new SpidDebugWarning("Missing item action link", this, path + "/actions[" + i + "]"));
				}
				else
				{
					valid &= action.getLink().checkSpidValidity(errors, warnings, path + "/actions[" + i + "]");
				}
			}
		}
		// Link
		if (getLink() != null)
		{
			valid &= getLink().checkSpidValidity(errors, warnings, path + "/link");
		}
		// Condition
		if (hasCondition() && (condition.getInputName() == null || condition.getValues() == null))
		{
			errors.add(new SpidDebugError("Missing condition input name or values", this, path + "/condition"));
			valid = false;
		}
		return valid;
	}

	@Override
	public String getSpidDescription()
	{
		return "Item: item; Uuid: " + uuid + "; Layout: " + layout;
	}

	/**
	 * Condition showing an item of a form: the item is shown while the current value of the input
	 * named inputName is one of the values.
	 */
	public static class SpidItemCondition implements Serializable
	{
		/** Name of the input the item depends on */
		private String inputName;
		/** Values of that input which show the item */
		private ArrayList<String> values;

		public String getInputName()
		{
			return inputName;
		}

		public ArrayList<String> getValues()
		{
			return values;
		}
	}

	/**
	 * Visibilities; anything but VISIBLE hides the item
	 */
	public enum SpidVisibility
	{
		/** Shown */
		VISIBLE,
		/** Hidden */
		INVISIBLE,
		/** Hidden, taking no space */
		GONE
	}

	/**
	 * Colour templates. DEFAULT must stay first: the other ones are cycled by ordinal.
	 */
	public enum Template
	{
		DEFAULT,
		TEMPLATE_1,
		TEMPLATE_2,
		TEMPLATE_3,
		TEMPLATE_4,
		TEMPLATE_5,
		TEMPLATE_6,
		TEMPLATE_7
	}
}
