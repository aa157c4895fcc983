/*
 * Parses the user-infos JSON into a UserInfosResponse with the framework's Gson parser and keeps
 * it, so getWebServiceResponse has the result only after parseWebServiceResponse has run.
 */
package com.ei.selfcare.webservices.json.InfosUtilisateur;

import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.webservice.json.JSONParser;
import com.ei.webservice.json.JSONUtils;

/**
 * Reads the user-infos answer with the framework's Gson parser.
 */
public class UserInfosParser extends JSONParser<UserInfosResponse>
{
	private UserInfosResponse response;

	@Override
	public void parseWebServiceResponse(String json)
	{
		response = JSONUtils.getEIGsonParser().fromJson(json, UserInfosResponse.class);
	}

	@Override
	public UserInfosResponse getWebServiceResponse()
	{
		// Null before any parse; each parse replaces the previous result.
		return response;
	}
}
