/*
 * Gson-filled holder of a route's legs; the list is null when absent.
 */
package es.teldevio.beans;

import java.util.List;

/**
 * One route of the directions answer: its legs, one between each pair of waypoints.
 */
public class Routes {
	private List<Legs> legs;

	public List<Legs> getLegs() {
		return legs;
	}
}
