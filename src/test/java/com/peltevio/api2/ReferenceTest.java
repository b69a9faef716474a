/*
 * Loads the reference places into the database and the topics into a listener. It then checks the
 * stored countries and cities, and the first topic.
 */
package com.peltevio.api2;

import static org.junit.Assert.assertEquals;

import com.peltevio.db.DatabaseManager;
import com.peltevio.models.PlaceTopics;
import com.peltevio.models.v2.City;
import com.peltevio.models.v2.Country;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The reference lists: places, which the splash screen stores, and topics.
 */
public class ReferenceTest extends ServerTestBase {

	@Test
	public void placesAreStoredInTheDatabase() throws Exception {
		new ReferencePlaces().get();
		// ReferencePlaces takes no listener, so the test polls the database until all three
		// countries are stored.
		await(() -> DatabaseManager.getInstance().getAllCountries().size() == 3);
		Country france = DatabaseManager.getInstance().getCountryById(1);
		assertEquals("France", france.getName());
		List<String> cities = new ArrayList<>();
		for (City city : france.getCities()) {
			cities.add(city.getName());
		}
		// The cities must come back in the order Paris, then Lyon.
		assertEquals(Arrays.asList("Paris", "Lyon"), cities);
	}

	@Test
	public void topicsHaveTheirLabels() throws Exception {
		AtomicReference<List<PlaceTopics>> topics = new AtomicReference<>();
		new ReferenceTopics(topics::set, failures).get();
		assertEquals(4, await(topics).size());
		assertEquals("History", topics.get().get(0).getLabel());
		assertEquals(1, topics.get().get(0).getId());
	}
}
