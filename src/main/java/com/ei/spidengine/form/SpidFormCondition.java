package com.ei.spidengine.form;

import android.view.View;

import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Condition of one form item: the item's view is shown only while the input it depends on holds
 * one of the expected values, and while the item holding that input is itself shown. Conditions
 * are thus chained, each one knowing its parents and its children.
 */
public class SpidFormCondition
{
	private final View view;
	private final SpidItem item;
	private final ArrayList<EIGenericFormItem> formItems;
	private final HashMap<EIGenericFormItem, String> formItemsIdMap;

	/**
	 * Conditions of the items holding the input this condition depends on.
	 */
	private final ArrayList<SpidFormCondition> parentsConditions = new ArrayList<>();

	/**
	 * Conditions depending on an input of this condition's item.
	 */
	private final ArrayList<SpidFormCondition> childrenConditions = new ArrayList<>();

	/**
	 * @param view           view of the item, shown or hidden
	 * @param item           item holding the condition
	 * @param formItems      every item of the form
	 * @param formItemsIdMap request name of each form item
	 */
	public SpidFormCondition(final View view, final SpidItem item, final ArrayList<EIGenericFormItem> formItems, final HashMap<EIGenericFormItem, String> formItemsIdMap)
	{
		this.view = view;
		this.item = item;
		this.formItems = formItems;
		this.formItemsIdMap = formItemsIdMap;
	}

	/**
	 * Links this condition to the conditions of the items holding the input it depends on.
	 *
	 * @param conditions every condition of the form
	 */
	public void findParentsConditions(final ArrayList<SpidFormCondition> conditions)
	{
		for (EIGenericFormItem formItem : getConditionFormItems())
		{
			if (formItem instanceof SpidFormItem)
			{
				SpidItem parentItem = ((SpidFormItem) formItem).getSpidItem();
				for (SpidFormCondition condition : conditions)
				{
					if (condition != this && condition.getItem() == parentItem && !this.parentsConditions.contains(condition))
					{
						this.parentsConditions.add(condition);
						condition.childrenConditions.add(this);
					}
				}
			}
		}
	}

	/**
	 * @return true when every parent condition is met and the input holds an expected value
	 */
	public boolean isMet()
	{
		for (SpidFormCondition parent : this.parentsConditions)
		{
			if (!parent.isMet())
			{
				return false;
			}
		}

		for (EIGenericFormItem formItem : getConditionFormItems())
		{
			if (this.item.getCondition().getValues().contains(String.valueOf(formItem.getValue())))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the form items whose request name is the condition's input name
	 */
	private ArrayList<EIGenericFormItem> getConditionFormItems()
	{
		ArrayList<EIGenericFormItem> result = new ArrayList<>();
		String inputName = this.item.getCondition().getInputName();
		for (EIGenericFormItem formItem : this.formItems)
		{
			if (inputName != null && inputName.equals(this.formItemsIdMap.get(formItem)))
			{
				result.add(formItem);
			}
		}
		return result;
	}

	public View getView()
	{
		return this.view;
	}

	public SpidItem getItem()
	{
		return this.item;
	}

	public Iterable<SpidFormCondition> getChildrenConditions()
	{
		return this.childrenConditions;
	}
}
