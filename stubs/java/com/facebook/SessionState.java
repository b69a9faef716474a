// Stand-in for the Facebook SDK 3 (served 3.23.1 does not resolve): the states of a Session.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
