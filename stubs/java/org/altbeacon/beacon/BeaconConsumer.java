// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): what binds to the BeaconManager.
package org.altbeacon.beacon;

public interface BeaconConsumer {
	/** Called once the beacon service is bound; ranging can start from here. */
	void onBeaconServiceConnect();
}
