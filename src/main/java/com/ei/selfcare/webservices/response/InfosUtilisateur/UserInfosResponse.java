/*
 * Holds the User produced by parsing a user-information reply, through a plain getter and setter.
 */
package com.ei.selfcare.webservices.response.InfosUtilisateur;

import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.ei.webservice.WebServiceResponse;

public class UserInfosResponse extends WebServiceResponse {

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
