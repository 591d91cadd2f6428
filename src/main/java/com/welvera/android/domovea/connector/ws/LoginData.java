package com.welvera.android.domovea.connector.ws;

import com.welvera.android.domovea.connector.common.Result;

/**
 * Class containing data resturned by login request.
 * 
 */
public class LoginData extends Result {

    /** Authentification token returned on a successfull login. */
    public String token;

    /** User email address. */
    public String userEmail;

    /** User name. */
    public String userName;
}
