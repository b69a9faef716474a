// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): the beacons that the stand-in's scans see, since it
// has no Bluetooth radio.
package org.altbeacon.beacon.simulator;

import org.altbeacon.beacon.Beacon;

import java.util.List;

public interface BeaconSimulator {
	List<Beacon> getBeacons();
}
