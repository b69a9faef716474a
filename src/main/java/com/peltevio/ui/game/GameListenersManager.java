/*
 * Keeps per-tour and per-stop lists of game listeners and delivers game events to them on the main
 * thread. Components register a listener under a stop's ID or a tour's internal ID. A notify call
 * then builds a one-shot Handler bound to the main looper and posts an empty message, so the
 * callbacks run later on the main thread and read the lists when the message is delivered.
 * initOnMainThread must run before any notify call, because each handler is built on the stored
 * main looper. All registries live in one process-wide instance, and reset clears them together.
 */
package com.peltevio.ui.game;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.peltevio.models.Stop;
import com.peltevio.models.Tour;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the inner Handler subclasses below, which hold a reference to this
 * instance; each handler is created for a single message.
 */
@SuppressLint("HandlerLeak")
public class GameListenersManager {
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GameListenersManager instance;

	/**
	 * Keyed by stop ID. A list is created on the first registration for a key and stays in the
	 * map, possibly empty, after its listeners are unregistered.
	 */
	private LongSparseArray<List<IStopValuesChangedListener>> stopValuesListeners = new LongSparseArray<List<IStopValuesChangedListener>>();
	private LongSparseArray<List<ITourScoreChangedListener>> scoreChangedValuesListeners = new LongSparseArray<List<ITourScoreChangedListener>>();
	/**
	 * Unlock listeners are kept in two registries, by tour here and by stop on the next line, and
	 * one unlock event is delivered to both.
	 */
	private LongSparseArray<List<IStopUnlockedListener>> stopUnlockedListenersByTour = new LongSparseArray<List<IStopUnlockedListener>>();
	private LongSparseArray<List<IStopUnlockedListener>> stopUnlockedListenersByStop = new LongSparseArray<List<IStopUnlockedListener>>();
	private LongSparseArray<List<ITourResetListener>> tourResetListenersByTour = new LongSparseArray<List<ITourResetListener>>();
	
	/**
	 * Null until initOnMainThread runs; every notification handler is constructed on this looper.
	 */
	private Looper mainLooper;
	
	public static GameListenersManager getInstance() {
		if (instance == null) {
			instance = new GameListenersManager();
		}
		return instance;
	}
	
	private GameListenersManager() {
		
	}
	
	public void initOnMainThread() {
		mainLooper = Looper.getMainLooper();
	}

	/**
	 * Drops every registration but keeps the main looper; messages already posted still get
	 * delivered, but they find no lists and call nothing.
	 */
	public void reset() {
		stopValuesListeners.clear();
		scoreChangedValuesListeners.clear();
		stopUnlockedListenersByTour.clear();
		stopUnlockedListenersByStop.clear();
		tourResetListenersByTour.clear();
	}

	/**
	 * Adds without a duplicate check, so registering the same listener twice makes it run twice
	 * for each event.
	 */
	public void registerStopValuesListener(Stop stop, IStopValuesChangedListener stopValuesListener) {
		List<IStopValuesChangedListener> list = stopValuesListeners.get(stop.getStopID());
		if (list == null) {
			list = new ArrayList<IStopValuesChangedListener>();
			stopValuesListeners.put(stop.getStopID(), list);
		}
		list.add(stopValuesListener);
	}
	
	/**
	 * Removes one occurrence, matched by equals; an unknown stop or listener is ignored.
	 */
	public void unRegisterStopValuesListener(Stop stop, IStopValuesChangedListener stopValuesListener) {
		List<IStopValuesChangedListener> list = stopValuesListeners.get(stop.getStopID());
		if (list != null) {
			list.remove(stopValuesListener);
		}
	}
	
	public void registerScoreChangedValuesListener(Tour tour, ITourScoreChangedListener tourScoreChangedListener) {
		List<ITourScoreChangedListener> list = scoreChangedValuesListeners.get(tour.getInternalTourID());
		if (list == null) {
			list = new ArrayList<ITourScoreChangedListener>();
			scoreChangedValuesListeners.put(tour.getInternalTourID(), list);
		}
		list.add(tourScoreChangedListener);
	}

	public void unRegisterScoreChangedValuesListener(Tour tour, ITourScoreChangedListener tourScoreChangedListener) {
		List<ITourScoreChangedListener> list = scoreChangedValuesListeners.get(tour.getInternalTourID());
		if (list != null) {
			list.remove(tourScoreChangedListener);
		}
	}
	
	public void registerTourResetListener(Tour tour, ITourResetListener tourResetListener) {
		List<ITourResetListener> list = tourResetListenersByTour.get(tour.getInternalTourID());
		if (list == null) {
			list = new ArrayList<ITourResetListener>();
			tourResetListenersByTour.put(tour.getInternalTourID(), list);
		}
		list.add(tourResetListener);
	}
	
	public void unRegisterTourResetListener(Tour tour, ITourResetListener tourResetListener) {
		List<ITourResetListener> list = tourResetListenersByTour.get(tour.getInternalTourID());
		if (list != null) {
			list.remove(tourResetListener);
		}
	}
	
	public void registerStopUnlockedListener(Tour tour, IStopUnlockedListener stopUnlockedListener) {
		List<IStopUnlockedListener> list = stopUnlockedListenersByTour.get(tour.getInternalTourID());
		if (list == null) {
			list = new ArrayList<IStopUnlockedListener>();
			stopUnlockedListenersByTour.put(tour.getInternalTourID(), list);
		}
		list.add(stopUnlockedListener);
	}
	
	public void unRegisterStopUnlockedListener(Tour tour, IStopUnlockedListener stopUnlockedListener) {
		List<IStopUnlockedListener> list = stopUnlockedListenersByTour.get(tour.getInternalTourID());
		if (list != null) {
			list.remove(stopUnlockedListener);
		}
	}
	
	public void registerStopUnlockedListenerByStop(Stop stop, IStopUnlockedListener stopUnlockedListener) {
		List<IStopUnlockedListener> list = stopUnlockedListenersByStop.get(stop.getStopID());
		if (list == null) {
			list = new ArrayList<IStopUnlockedListener>();
			stopUnlockedListenersByStop.put(stop.getStopID(), list);
		}
		list.add(stopUnlockedListener);
	}
	
	public void unRregisterStopUnlockedListenerByStop(Stop stop, IStopUnlockedListener stopUnlockedListener) {
		List<IStopUnlockedListener> list = stopUnlockedListenersByStop.get(stop.getStopID());
		if (list != null) {
			list.remove(stopUnlockedListener);
		}
	}
	
	/**
	 * A null tour is dropped here, while the other notify methods pass their arguments straight to
	 * a handler.
	 */
	public void notifyTourScoreChanged(Tour tour) {
		if (tour != null) {
			// The message is queued rather than the listeners being called directly, so they run
			// on the main thread after the current work finishes, even when this is called from
			// the main thread.
			new TourScoreNotificationHandler(tour).sendEmptyMessage(0);
		}
	}
	
	public void notifyTourReset(Tour tour) {
		new ResetTourNotificationHandler(tour).sendEmptyMessage(0);
	}
	
	/**
	 * One unlock event goes first to the listeners keyed by the tour, then to those keyed by the
	 * stop.
	 */
	public void notifyStopUnlocked(Tour tour, Stop stop) {
		new StopUnlockedNotificationHandler(tour, stop).sendEmptyMessage(0);
	}
	
	public void notifyStopValuesChanged(Stop stop) {
		new StopValuesChangedNotificationHandler(stop).sendEmptyMessage(0);
	}
	
	private class StopValuesChangedNotificationHandler extends Handler {

		private Stop stop;
		
		private StopValuesChangedNotificationHandler(Stop stop) {
			super(mainLooper);
			this.stop = stop;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The list is looked up when the message is handled, so listeners added or removed
			// between the notify call and delivery are taken into account.
			List<IStopValuesChangedListener> list = stopValuesListeners.get(stop.getStopID());
			if (list != null) {
				for (IStopValuesChangedListener stopValuesChangedListener : list) {
					stopValuesChangedListener.onStopValuesChanged(stop);

				}
			}
		}
		
	}
	
	private class StopUnlockedNotificationHandler extends Handler {

		private Tour tour;
		private Stop stop;

		private StopUnlockedNotificationHandler(Tour tour, Stop stop) {
			super(mainLooper);
			this.tour = tour;
			this.stop = stop;
		}
		
		@Override
		public void handleMessage(Message msg) {
			List<IStopUnlockedListener> list = stopUnlockedListenersByTour.get(tour.getInternalTourID());
			if (list != null) {
				for (IStopUnlockedListener stopUnlockedListener : list) {
					stopUnlockedListener.onStopUnlocked(tour, stop);

				}
			}
			
			// A listener registered under both the tour and this stop is called twice, once from
			// each list.
			List<IStopUnlockedListener> list2 = stopUnlockedListenersByStop.get(stop.getStopID());
			if (list2 != null) {
				for (IStopUnlockedListener stopUnlockedListener : list2) {
					stopUnlockedListener.onStopUnlocked(tour, stop);

				}
			}
		}
		
	}
	
	
	private class ResetTourNotificationHandler extends Handler {

		private Tour tour;
		
		private ResetTourNotificationHandler(Tour tour) {
			super(mainLooper);
			this.tour = tour;
		}
		
		@Override
		public void handleMessage(Message msg) {
			List<ITourResetListener> list = tourResetListenersByTour.get(tour.getInternalTourID());
			if (list != null) {
				for (ITourResetListener tourRestListener : list) {
					tourRestListener.onTourReset(tour);
				}
			}
			
		}
		
	}
	
	
	private class TourScoreNotificationHandler extends Handler {

		private Tour tour;
		
		private TourScoreNotificationHandler(Tour tour) {
			super(mainLooper);
			this.tour = tour;
		}
		
		@Override
		public void handleMessage(Message msg) {
			List<ITourScoreChangedListener> list = scoreChangedValuesListeners.get(tour.getInternalTourID());
			if (list != null) {
				for (ITourScoreChangedListener tourScoreChangedListener : list) {
					tourScoreChangedListener.onScoreChanged(tour);

				}
			}
		}
		
	}
	
	


}
