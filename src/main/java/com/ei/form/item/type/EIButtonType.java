package com.ei.form.item.type;

/**
 * Kind of a form button.
 */
public enum EIButtonType
{
	VALIDATE,
	MODIFY,
	CANCEL
}
