/*
 * Adds no members to PlaceTopics beyond its own serialization version ID.
 */
package com.peltevio.models;

public class Topic extends PlaceTopics {
	private static final long serialVersionUID = 5662135288787544052L;
}
