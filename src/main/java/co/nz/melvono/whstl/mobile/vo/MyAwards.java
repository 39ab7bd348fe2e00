/*
 * Serializable wrapper around a list of MyAward votes, exposed only through a getter with no
 * setter.
 */
package co.nz.melvono.whstl.mobile.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class MyAwards implements Serializable {
	private ArrayList<MyAward> votes;

	public ArrayList<MyAward> getVotes() {
		return votes;
	}
}
