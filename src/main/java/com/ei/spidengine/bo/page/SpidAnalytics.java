package com.ei.spidengine.bo.page;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Analytics tag sent with a page or a link, handed to the application.
 */
public class SpidAnalytics implements Serializable
{
	/** Tag name */
	private String name;
	/** Tag parameters */
	private HashMap<String, String> parameters;
}
