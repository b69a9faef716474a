package com.peltevio.api2.listeners;

import java.util.List;

/**
 * Receives the current version of each tour sent to the update check.
 */
public interface IAsyncCheckUpdatesListener {

	void OnResultReady(List<CheckUpdatesResultModel> result);

	/**
	 * One tour of the update check with its current version on the server.
	 */
	public static class CheckUpdatesResultModel {
		private long internalTourID;
		private int version;

		public long getInternalTourID() {
			return internalTourID;
		}

		public void setInternalTourID(long internalTourID) {
			this.internalTourID = internalTourID;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}
	}
}
