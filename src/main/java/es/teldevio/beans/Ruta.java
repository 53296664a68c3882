/*
 * Top-level object Gson builds from the answer; routes is null when the key is missing.
 */
package es.teldevio.beans;

import java.util.List;

/**
 * Answer of the directions service, as Gson reads its JSON: the routes found, best first.
 */
public class Ruta {
	private List<Routes> routes;

	public List<Routes> getRoutes() {
		return routes;
	}
}
