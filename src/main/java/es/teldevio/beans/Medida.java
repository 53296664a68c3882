/*
 * Holds one text value from the answer, null when the JSON omits it.
 */
package es.teldevio.beans;

/**
 * A distance or a duration of the directions answer, as the text the service gives for it
 * (e.g. "350 m", "5 min").
 */
public class Medida {
	private String text;

	public String getText() {
		return text;
	}
}
