package com.peltevio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * OAuth token of the signed-in user, as returned by the API's /Token end point or by an external
 * provider log-on.
 */
@DatabaseTable
public class Token {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String accessToken;

	@DatabaseField
	private String refreshToken;

	@DatabaseField
	private String tokenType;

	/**
	 * Lifetime in seconds, as sent by the server.
	 */
	@DatabaseField
	private long expiresIn;

	/**
	 * When the access token runs out, fixed by setExpiresIn from the time it is called.
	 */
	@DatabaseField
	private Date expires;

	@DatabaseField
	private String userName;

	/**
	 * "local" for a password log-on, otherwise the name of the external provider.
	 */
	@DatabaseField
	private String provider;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	/**
	 * Also records the expiry date: now plus expiresIn seconds.
	 */
	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
		this.expires = new Date(System.currentTimeMillis() + expiresIn * 1000);
	}

	public Date getExpires() {
		return expires;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}
}
