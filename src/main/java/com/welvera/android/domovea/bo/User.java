package com.welvera.android.domovea.bo;

import java.util.Date;

/**
 * Account used to connect (row of the user table): the local default user, or the remote portal
 * user.
 */
public class User {

	/** Database id, null until stored. */
	public Integer id;
	/** Database id of the server last connected with this account, 0 when none. */
	public int fkLastConnectedServer;
	public boolean autoConnection;
	public boolean valid;
	public Date lastConnectionDate;
	public boolean savePassword;
	public String userMail;
	public String userName;
	public String userPassword;
}
