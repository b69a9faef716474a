// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): the layout of the beacon advertisements to read.
package org.altbeacon.beacon;

public final class BeaconParser {
	private String beaconLayout;

	/** The stand-in reads no radio, so the layout is only kept. */
	public BeaconParser setBeaconLayout(String beaconLayout) {
		this.beaconLayout = beaconLayout;
		return this;
	}
}
