/*
 * Read-only holder that Gson fills; distance and duration are Medida objects carrying the
 * service's text, and missing fields stay null.
 */
package es.teldevio.beans;

/**
 * One step of a leg: its distance, its walking time and its instructions, which are HTML.
 */
public class Steps {
	private Medida distance;
	private Medida duration;
	private String html_instructions;

	public Medida getDistance() {
		return distance;
	}

	public Medida getDuration() {
		return duration;
	}

	public String getHtml_instructions() {
		return html_instructions;
	}
}
