/*
 * Mutable bean for one type row, filled through its setters; both fields start null and nothing
 * checks the values it is given.
 */
package es.teldevio.beans;

/**
 * A row of TIPO_POI: its id, as a string like the other ids, and its name (Museo, Monumento,
 * Restaurante, Usuario), whose lower case names the type's marker image.
 */
public class TipoPOI {
	private String id;
	private String nombre;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
