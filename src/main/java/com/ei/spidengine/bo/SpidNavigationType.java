package com.ei.spidengine.bo;

/**
 * How new Spid content is placed on the activity stack
 *
 * <ul>
 * <li><b>ADD</b>: pushed on top of the current activity (default)</li>
 * <li><b>REPLACE</b>: replaces the current activity</li>
 * <li><b>ROOT</b>: starts a new task, clearing the current one</li>
 * </ul>
 */
public enum SpidNavigationType
{
	/** Pushed on top of the current activity */
	ADD,
	/** Replaces the current activity */
	REPLACE,
	/** Starts a new task, clearing the current one */
	ROOT
}
