package com.peltevio.utilities.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.peltevio.R;
import com.peltevio.models.Stop;
import com.peltevio.models.Tour;
import com.peltevio.ui.menu.TourStopButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tour menu's search: SearchView hands the stop buttons the input in lower case without
 * accents, and a matching stop shows the words that hold it as they are written.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void menuSearchShowsTheMatchingWordsWhateverTheirAccents() {
		Stop stop = new Stop();
		stop.setStopID(1);
		stop.setStopOrder(1);
		stop.setName("Cathédrale Notre-Dame");
		stop.setLocation("Place du Parvis");
		TourStopButton button = new TourStopButton(RuntimeEnvironment.getApplication(), new Tour(), stop);
		TextView snippet = (TextView) button.asView().findViewById(R.id.g_id_tv_matching_searchable);

		assertTrue(button.matchesWithSearchInput("thedrale notre"));
		assertEquals("Cathédrale Notre-Dame", snippet.getText().toString());
		assertEquals(View.VISIBLE, snippet.getVisibility());

		assertFalse(button.matchesWithSearchInput("eglise"));
		assertEquals(View.GONE, button.asView().getVisibility());
	}
}
