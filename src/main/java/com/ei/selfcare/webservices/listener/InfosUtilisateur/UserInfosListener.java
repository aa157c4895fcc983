package com.ei.selfcare.webservices.listener.InfosUtilisateur;

import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.webservice.WebServiceListener;

/**
 * Listener of the user-infos service.
 */
public interface UserInfosListener extends WebServiceListener
{
	/**
	 * Called with the user's information once read.
	 *
	 * @param service  the service that made the call
	 * @param response the parsed answer
	 */
	void onUserInfosResponse(UserInfosService service, UserInfosResponse response);
}
