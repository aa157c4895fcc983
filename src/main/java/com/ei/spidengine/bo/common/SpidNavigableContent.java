package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.SpidNavigationType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Content a Spid activity can display: a view or tabs.
 */
public abstract class SpidNavigableContent implements Serializable
{
	/** Title of the screen */
	private String title;
	/** Name of the layout resource of the screen */
	private String layout;
	/** Stack strategy, ADD when null */
	private SpidNavigationType navigationType;
	/** Screen configurations, values are "true" / "false" strings */
	private HashMap<String, String> configurations;

	public String getTitle()
	{
		return title;
	}

	public String getLayout()
	{
		return layout;
	}

	public SpidNavigationType getNavigationType()
	{
		return navigationType;
	}

	public void setNavigationType(SpidNavigationType navigationType)
	{
		this.navigationType = navigationType;
	}

	/**
	 * @return true when the content is the root of a new task
	 */
	public boolean isRoot()
	{
		return navigationType == SpidNavigationType.ROOT;
	}

	public HashMap<String, String> getConfigurations()
	{
		return configurations;
	}
}
