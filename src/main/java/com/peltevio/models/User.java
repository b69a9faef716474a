package com.peltevio.models;

import com.peltevio.db.DatabaseManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user. At most one row is kept: signing in as someone else deletes the stored user
 * first.
 */
@DatabaseTable
public class User {

	/**
	 * The database assigns this on insert.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String email;

	/**
	 * True while a user is stored, that is from sign-in until sign-out.
	 */
	public static boolean isAuthentified() {
		return DatabaseManager.getInstance().getUser() != null;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
