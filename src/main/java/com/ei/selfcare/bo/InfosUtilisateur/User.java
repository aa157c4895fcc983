package com.ei.selfcare.bo.InfosUtilisateur;

import java.io.Serializable;

/**
 * The signed-in user, as sent by the user-infos service and kept in the preferences.
 */
public class User implements Serializable
{
	/**
	 * Name shown to the user.
	 */
	private String userName;

	/**
	 * Login the user signed in with.
	 */
	private String login;

	public String getUserName()
	{
		return userName;
	}

	public String getLogin()
	{
		return login;
	}
}
