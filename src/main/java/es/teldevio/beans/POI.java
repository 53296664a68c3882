/*
 * Holds one point of interest as plain strings, including its coordinates, plus an ordered list of
 * gallery image names. The adapters build it from database rows through the five-argument
 * constructor and setters, and the database helper reads it back field by field when seeding its
 * tables. Both constructors create an empty gallery, so addImagenGaleria and toString work on a
 * fresh object.
 */
package es.teldevio.beans;

import android.util.Log;

import java.util.Vector;

public class POI {
	private String nombre;
	private String longitud;
	private String latitud;
	private String tipoPOI;
	private String id;
	private String imagen;
	private String desc_breve;
	private String desc_larga;
	private String precio;
	private String horario;
	/**
	 * Shared by reference: getImagenesGaleria hands out this same vector and setImagenesGaleria
	 * stores the caller's vector, so a change made on either side is seen by both. Setting it to
	 * null makes toString and addImagenGaleria throw NullPointerException.
	 */
	private Vector<String> imagenesGaleria;

	public POI() {
		imagenesGaleria = new Vector<String>();
	}

	public POI(String id, String nombre, String longitud, String latitud,
			String tipoPOI) {
		this.id = id;
		this.nombre = nombre;
		this.longitud = longitud;
		this.latitud = latitud;
		this.tipoPOI = tipoPOI;
		this.imagenesGaleria = new Vector<String>();
	}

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

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getTipoPOI() {
		return tipoPOI;
	}

	public void setTipoPOI(String tipoPOI) {
		this.tipoPOI = tipoPOI;
	}

	public String getDesc_breve() {
		return desc_breve;
	}

	public void setDesc_breve(String desc_breve) {
		this.desc_breve = desc_breve;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getDesc_larga() {
		return desc_larga;
	}

	public void setDesc_larga(String desc_larga) {
		this.desc_larga = desc_larga;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
		b.append("\nid: " + this.id);
		b.append("\nnombre: " + this.nombre);
		b.append("\nlatitud: " + this.latitud);
		b.append("\nimagen: " + this.imagen);
		b.append("\nlongitud: " + this.longitud);
		b.append("\ndesc_breve: " + this.desc_breve);
		b.append("\ndesc_larga: " + this.desc_larga);
		b.append("\nprecio: " + this.precio);
		b.append("\nhorario: " + this.horario);
		Log.d("Guia", "---> NombrePOI: " + this.nombre + "Imagenes en Galeria: "
				+ this.imagenesGaleria.size());
		b.append("\n======== galeria de imagenes ("
				+ this.imagenesGaleria.size() + ") =========: ");
		for (int i = 0; i < this.imagenesGaleria.size(); i++) {
			b.append("\n" + this.imagenesGaleria.elementAt(i));
		}
		b.append("\n======== Fin de galeria de imagenes =========: ");
		b.append("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");

		return b.toString();
	}

	public Vector<String> getImagenesGaleria() {
		return imagenesGaleria;
	}

	public void setImagenesGaleria(Vector<String> imagenesGaleria) {
		this.imagenesGaleria = imagenesGaleria;
	}

	/**
	 * Appends to the end of the gallery after logging it, and keeps duplicates.
	 */
	public void addImagenGaleria(String imagen) {
		Log.d("Guia", "Añadiendo imagen: " + imagen + " al punto: "
				+ this.nombre);
		this.imagenesGaleria.add(imagen);
	}

	public String getPrecio() {
		return precio;
	}

	public void setPrecio(String precio) {
		this.precio = precio;
	}

	public String getHorario() {
		return horario;
	}

	public void setHorario(String horario) {
		this.horario = horario;
	}
}
