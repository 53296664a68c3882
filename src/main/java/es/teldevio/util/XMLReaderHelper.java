/*
 * Reads points of interest from an XML resource with a pull parser. A poi start tag creates a POI
 * from its attributes, and the imagen, descBreve, descLarga and imagenGaleria tags fill in its
 * text fields. The closing poi tag then appends it to the result. Any error is logged and ends
 * reading, and the points finished so far are returned.
 */
package es.teldevio.util;

import android.content.res.XmlResourceParser;
import android.util.Log;

import es.teldevio.beans.POI;

import org.xmlpull.v1.XmlPullParser;

import java.util.Vector;

public class XMLReaderHelper {

	/**
	 * getPOIs advances this caller-supplied parser until the document ends or an error occurs.
	 */
	private XmlResourceParser xmlFile = null;

	public XMLReaderHelper(XmlResourceParser xmlFile) {
		this.xmlFile = xmlFile;
	}

	public Vector<POI> getPOIs() {
		Vector<POI> listaPois = new Vector<POI>();

		try {
			xmlFile.next();
			int eventType = xmlFile.getEventType();
			// Holds the point being built from its opening poi tag to its closing one; the
			// child-tag branches write into it.
			POI poi = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					Log.i("Guia", "Comienza el catalogo de puntos de interés");
				} else if (eventType == XmlPullParser.START_TAG) {
					String nameTag = xmlFile.getName();
					if (nameTag.equals("poi")) {
						// Recupero los atributos del TAG
						String nombre = xmlFile.getAttributeValue(0);
						String latitud = xmlFile.getAttributeValue(1);
						String longitud = xmlFile.getAttributeValue(2);
						String tipo = xmlFile.getAttributeValue(3);
						String precio = xmlFile.getAttributeValue(4);
						String horario = xmlFile.getAttributeValue(5);
						poi = new POI();
						poi.setNombre(nombre);
						poi.setLongitud(longitud);
						poi.setLatitud(latitud);
						poi.setTipoPOI(tipo);
						poi.setPrecio(precio);
						poi.setHorario(horario);
					} else if (nameTag.equals("imagen")) {
						/*
						<imagen>
						fotoTren</imagen>
						*/
						xmlFile.next();
						// The single next() expects the text to follow the tag directly; the text
						// keeps its surrounding whitespace and line breaks.
						String imagen = xmlFile.getText();
						Log.d("Guia", "Imagen: " + imagen);
						poi.setImagen(imagen);
						
					}
					else if (nameTag.equals("descBreve")) {
						/*
					 	<descBreve>
						Nombre largo	de	la	leyenda	o	Cap1	del	texto	que	se	muestra	al	usuario
						</descBreve>
						*/
						xmlFile.next();
						String descBreve = xmlFile.getText();
						Log.d("Guia", "DescBreve: " + descBreve);
						poi.setDesc_breve(descBreve);
					}
					else if (nameTag.equals("descLarga")) {
						/*
					 	<descLarga>
						Fuente 	de	texto,	resto	de	lineas 
						</descLarga>
						*/
						xmlFile.next();
						String descLarga = xmlFile.getText();
						Log.d("Guia", "DescLarga: " + descLarga);
						poi.setDesc_larga(descLarga);
					}
					else if (nameTag.equals("imagenGaleria")) {
						/*
						<imagenGaleria>
						foto1
						</imagenGaleria>
						*/
						Log.i("Guia","PASO POR LA GALERIA DE IMAGENES");
						xmlFile.next();
						String imagenGaleria = xmlFile.getText();
						Log.i("Guia",imagenGaleria);
						// Gallery images add to a collection, so repeated imagenGaleria tags each
						// add one image, while the other tags set one value each.
						poi.addImagenGaleria(imagenGaleria);
					}				
				} else if (eventType == XmlPullParser.TEXT) {
					// Text reached here lies outside the known child tags and is only logged;
					// their text was already consumed above.
					Log.d("Guia", xmlFile.getText());
				} else if (eventType == XmlPullParser.END_TAG) {
					if (xmlFile.getName().equals("poi")) {
						Log.d("Guia", "Cerrando poi: " + poi.toString());
						// Only a closing poi tag adds the point, so a poi that is never closed is
						// dropped.
						listaPois.add(poi);
					}
				}

				xmlFile.next();
				eventType = xmlFile.getEventType();
			}

		} catch (Exception e) {
			// Catches every exception, including parse errors, so the method still returns the
			// points added before the failure.
			Log.e("Guia", e.toString());
		}

		Log.i("Guia", "Resumen de puntos leidos");
		Log.i("Guia", "======================");
		for (int i=0; i<listaPois.size(); i++){
			Log.i("Guia", listaPois.elementAt(i).toString());
		}
		return listaPois;
	}

}
