// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): hears the beacons of each ranging cycle.
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
