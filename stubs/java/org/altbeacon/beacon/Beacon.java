// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): one beacon seen in a ranging cycle.
package org.altbeacon.beacon;

public final class Beacon {
	private String id1;
	private String id2;
	private String id3;
	private int rssi;
	private int txPower;

	private Beacon() {
	}

	/** Identifiers as text: the proximity UUID, then major and minor as decimal numbers. */
	public String getId1() {
		return id1;
	}

	public String getId2() {
		return id2;
	}

	public String getId3() {
		return id3;
	}

	/**
	 * Metres to the beacon, estimated from the signal strength received (rssi) and the strength the beacon says it has at
	 * one metre (txPower), by the free-space path loss model: 20 dB less for each tenfold distance.
	 */
	public double getDistance() {
		return Math.pow(10, (txPower - rssi) / 20.0);
	}

	/** Makes the beacons a BeaconSimulator gives, as a scan would report them. */
	public static final class Builder {
		private final Beacon beacon = new Beacon();

		public Builder setId1(String id1) {
			beacon.id1 = id1;
			return this;
		}

		public Builder setId2(String id2) {
			beacon.id2 = id2;
			return this;
		}

		public Builder setId3(String id3) {
			beacon.id3 = id3;
			return this;
		}

		public Builder setRssi(int rssi) {
			beacon.rssi = rssi;
			return this;
		}

		public Builder setTxPower(int txPower) {
			beacon.txPower = txPower;
			return this;
		}

		public Beacon build() {
			return beacon;
		}
	}
}
