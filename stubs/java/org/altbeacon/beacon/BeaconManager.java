// Stand-in for AltBeacon (not served; a device: Bluetooth beacons): binding connects its consumers on the main thread,
// and ranging reports to the RangeNotifier every scan period, on the main thread, the beacons that match each ranged
// region. With no radio, the beacons seen are those of the BeaconSimulator, if one is set, and none otherwise.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.altbeacon.beacon.simulator.BeaconSimulator;

import java.util.ArrayList;
import java.util.List;

public final class BeaconManager {
	/** As the library's foreground scan period, in milliseconds. */
	private static final long SCAN_PERIOD = 1100;
	private static BeaconManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BeaconParser> beaconParsers = new ArrayList<BeaconParser>();
	private final List<BeaconConsumer> consumers = new ArrayList<BeaconConsumer>();
	private final List<Region> rangedRegions = new ArrayList<Region>();
	private RangeNotifier rangeNotifier;
	private BeaconSimulator beaconSimulator;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (consumers.isEmpty() || rangedRegions.isEmpty()) {
				return;
			}
			List<Beacon> seen = beaconSimulator == null ? new ArrayList<Beacon>() : beaconSimulator.getBeacons();
			for (Region region : new ArrayList<Region>(rangedRegions)) {
				List<Beacon> inRegion = new ArrayList<Beacon>();
				for (Beacon beacon : seen) {
					if (region.matches(beacon)) {
						inRegion.add(beacon);
					}
				}
				if (rangeNotifier != null) {
					rangeNotifier.didRangeBeaconsInRegion(inRegion, region);
				}
			}
			handler.postDelayed(this, SCAN_PERIOD);
		}
	};

	private BeaconManager() {
	}

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (instance == null) {
			instance = new BeaconManager();
		}
		return instance;
	}

	public List<BeaconParser> getBeaconParsers() {
		return beaconParsers;
	}

	public void bind(final BeaconConsumer consumer) {
		if (consumers.contains(consumer)) {
			return;
		}
		consumers.add(consumer);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (consumers.contains(consumer)) {
					consumer.onBeaconServiceConnect();
				}
			}
		});
	}

	/** Ranging stops with the last consumer. */
	public void unbind(BeaconConsumer consumer) {
		consumers.remove(consumer);
		if (consumers.isEmpty()) {
			rangedRegions.clear();
			handler.removeCallbacks(scan);
		}
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		if (!rangedRegions.contains(region)) {
			rangedRegions.add(region);
		}
		handler.removeCallbacks(scan);
		handler.postDelayed(scan, SCAN_PERIOD);
	}

	public void setBeaconSimulator(BeaconSimulator simulator) {
		beaconSimulator = simulator;
	}
}
