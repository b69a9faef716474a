/*
 * Checks MathUtils.getDistanceString under both distance-unit settings. Unit labels are read from
 * the app's display arrays, so the expected text follows the resources. openDatabase resets and
 * re-inits the DatabaseManager singleton before each test, as DatabaseManagerTest does.
 */
package com.peltevio.utilities.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.db.DatabaseManager;
import com.peltevio.models.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Distances as the screens show them, in the unit chosen in the settings. TourDescriptionFragment
 * splits the text on its space into value and unit.
 */
@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void openDatabase() throws Exception {
		Field instance = DatabaseManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DatabaseManager.init(context);
	}

	private void assertDistance(String value, int unitIndex, boolean subUnit, double metres) {
		String[] units = context.getResources().getStringArray(
				subUnit ? R.array.distance_sub_units_display : R.array.distance_units_display);
		// The value and unit label are expected to be joined by a single space, so splitting
		// yields exactly the value and the label.
		String[] shown = MathUtils.getDistanceString(context, metres).split(" ");
		assertEquals(value, shown[0]);
		assertEquals(units[unitIndex], shown[1]);
	}

	@Test
	public void distanceIsShownInTheChosenUnit() {
		// Metric is the default.
		assertDistance("800", 0, true, 800);
		// 2500 m is shown in the main unit as 2.5, while 800 m above stays in the sub unit.
		assertDistance("2.5", 0, false, 2500);

		Preferences.setInt(Preferences.DISTANCE_UNIT_KEY, 1);
		// With unit index 1, 100 m shows as 328 and 2500 m as 1.6, which matches 100 m in feet
		// (328.08) and 2500 m in miles (1.553) rounded to one decimal.
		assertDistance("328", 1, true, 100);
		assertDistance("1.6", 1, false, 2500);
	}
}
