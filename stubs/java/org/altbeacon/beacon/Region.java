// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): the beacons to range, by identifier; a null
// identifier matches any.
package org.altbeacon.beacon;

public final class Region {
	private final String uniqueId;
	private final String id1;
	private final String id2;
	private final String id3;

	public Region(String uniqueId, String id1, String id2, String id3) {
		this.uniqueId = uniqueId;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	/** Regions are told apart by their unique id. */
	@Override
	public boolean equals(Object o) {
		return o instanceof Region && String.valueOf(((Region) o).uniqueId).equals(String.valueOf(uniqueId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(uniqueId).hashCode();
	}

	boolean matches(Beacon beacon) {
		return (id1 == null || id1.equalsIgnoreCase(beacon.getId1()))
				&& (id2 == null || id2.equalsIgnoreCase(beacon.getId2()))
				&& (id3 == null || id3.equalsIgnoreCase(beacon.getId3()));
	}
}
