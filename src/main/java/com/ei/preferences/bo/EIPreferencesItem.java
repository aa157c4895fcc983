package com.ei.preferences.bo;

/**
 * One row of a settings screen. The preference name is the key of the stored value and the name
 * of the resource holding its default.
 */
public abstract class EIPreferencesItem
{
	private final String preferenceName;

	public EIPreferencesItem(String title, String preferencesInformation, String preferenceName)
	{
		this.preferenceName = preferenceName;
	}

	public String getPreferenceName()
	{
		return preferenceName;
	}
}
