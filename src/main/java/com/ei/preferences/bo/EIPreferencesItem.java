package com.ei.preferences.bo;

/**
 * One row of a settings screen. The preference name is the key of the stored value and the name
 * of the resource holding its default.
 */
public abstract class EIPreferencesItem
{
	private final String title;
	private final String preferencesInformation;
	private final String preferenceName;

	public EIPreferencesItem(String title, String preferencesInformation, String preferenceName)
	{
		this.title = title;
		this.preferencesInformation = preferencesInformation;
		this.preferenceName = preferenceName;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * @return the description shown under the title
	 */
	public String getPreferencesInformation()
	{
		return preferencesInformation;
	}

	public String getPreferenceName()
	{
		return preferenceName;
	}
}
