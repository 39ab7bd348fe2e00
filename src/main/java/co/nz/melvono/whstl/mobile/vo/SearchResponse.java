/*
 * Serializable pair of one UserData record and a list of Users. The no-argument constructor only
 * calls super, and the getters and setters pass the field references through unchanged.
 */
package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResponse implements Serializable {
	private UserData user_data;
	private ArrayList<Users> users_list;

	public SearchResponse() {
		super();
	}

	public UserData getUserData() {
		return user_data;
	}

	public void setUserData(UserData user_data) {
		this.user_data = user_data;
	}

	public ArrayList<Users> getUsersList() {
		return users_list;
	}

	public void setUsersList(ArrayList<Users> users_list) {
		this.users_list = users_list;
	}
}
