/*
 * Plain holder that Gson fills from the directions JSON through its fields; it has getters only,
 * and any field the answer lacks stays null.
 */
package es.teldevio.beans;

import java.util.List;

/**
 * One leg of a route: where it starts and ends, its distance and its steps. Field names follow
 * the service's JSON.
 */
public class Legs {
	private String start_address;
	private String end_address;
	private Medida distance;
	private List<Steps> steps;

	public String getStart_address() {
		return start_address;
	}

	public String getEnd_address() {
		return end_address;
	}

	public Medida getDistance() {
		return distance;
	}

	public List<Steps> getSteps() {
		return steps;
	}
}
