/*
 * Maps the POI table to POI objects. It can list points by type, all seeded points or user points,
 * fetch a single point with every detail, and insert or delete rows. Each instance opens one
 * writable connection in its constructor. List queries, insert and delete leave that connection
 * open, while getPOI closes it before returning, after which open() must be called again. Every
 * value is read with getString, so numeric coordinates arrive as text.
 */
package es.teldevio.db.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.teldevio.beans.POI;
import es.teldevio.db.GuiaDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class POIAdapter {

	final String DATABASE_TABLE = "POI";

	private SQLiteDatabase db;
	private GuiaDatabaseHelper guiaDatabaseHelper;
	/**
	 * Column names are in upper case. SQLite compares identifiers without regard to case, so they
	 * match the lower-case columns created by the helper.
	 */
	final String ID = "ID";
	final String NOMBRE = "NOMBRE";
	final String LONGITUD = "LONGITUD";
	final String LATITUD = "LATITUD";
	final String TIPO_POI = "TIPO_POI";
	final String IMAGEN = "IMAGEN";
	final String DESC_BREVE = "DESC_BREVE";
	final String DESC_LARGA = "DESC_LARGA";
	final String PRECIO = "PRECIO";
	final String HORARIO = "HORARIO";
	private Context context;

	public POIAdapter(Context context) {
		this.context = context;
		this.open();
		Log.i("Guia", "Conexión lista para ser utilizada");
	}

	public POIAdapter open() throws SQLException {
		// Already open (the constructor opens it): a second connection would be left unclosed.
		if (db != null && db.isOpen())
			return this;
		// Reached on first use and after close(), since a closed database reports isOpen() as
		// false.
		guiaDatabaseHelper = new GuiaDatabaseHelper(context);
		db = guiaDatabaseHelper.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		db.close();
		guiaDatabaseHelper.close();
	}

	/**
	 * Stores the point with empty strings for price and opening hours. Its type comes from the
	 * POI, so a user point must already carry type 4 to be returned by getAllUserPOIs.
	 */
	public long insertUserPOI(POI poi) throws SQLException {
		return this.insert(poi.getNombre(), poi.getLongitud(),
				poi.getLatitud(), poi.getImagen(), poi.getDesc_breve(),
				poi.getDesc_larga(), poi.getTipoPOI(), "", "");
	}

	public long insert(String nombre, String longitud, String latitud,
			String imagen, String descBreve, String descLarga, String tipo,
			String precio, String horario) throws SQLException {
		ContentValues content = createContent(nombre, longitud, latitud,
				imagen, descBreve, descLarga, tipo, precio, horario);
		return db.insert(DATABASE_TABLE, null, content);
	}

	public long delete(POI poi) throws SQLException {
		Log.d("Guia", "Borrando el punto de usuario con id: " + poi.getId());
		String params[] = new String[] { poi.getId() };
		// Returns how many rows were removed: 0 when no row has that id, otherwise 1, since id is
		// the primary key.
		return db.delete(DATABASE_TABLE, "id=?", params);
	}

	public List<POI> getPOIsByType(String type) throws SQLException {
		Log.i("[GUIA]", "Recuperando los puntos de interés");
		String[] args = new String[] { type };
		// Reads only the columns needed for a list, so desc_larga, precio and horario stay null on
		// the returned POIs.
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { ID, NOMBRE,
				LONGITUD, LATITUD, IMAGEN, DESC_BREVE, TIPO_POI }, "tipo_poi=?",
				args, null, null, null);
		List<POI> listaPOIs = new ArrayList<POI>();
		// moveToFirst returns false on an empty result, so an unknown type yields an empty list
		// rather than null.
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(0);
				String nombre = cursor.getString(1);
				String longitud = cursor.getString(2);
				String latitud = cursor.getString(3);
				String imagen = cursor.getString(4);
				String desc_breve = cursor.getString(5);
				String tipo = cursor.getString(6);
				POI poi = new POI(id, nombre, longitud, latitud, tipo);
				poi.setImagen(imagen);
				poi.setDesc_breve(desc_breve);
				listaPOIs.add(poi);
				Log.d("POIAdapter", "Añadiendo " + nombre + " a la lista");
			} while (cursor.moveToNext());
			Log.i("[GUIA]",
					"La lista de puntos de interés se ha generado correctamente.");
		}
		cursor.close();
		return listaPOIs;
	}

	public List<POI> getAllPOIs() throws SQLException {
		Log.i("[GUIA]", "Recuperando los puntos de interés");
		// Excluye los puntos de usuario (tipo 4)
		String selection = "tipo_POI<>?";
		String[] args = new String[] { "4" };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { ID, NOMBRE,
				LONGITUD, LATITUD, IMAGEN, DESC_BREVE, TIPO_POI }, selection, args,
				null, null, null);
		List<POI> listaPOIs = new ArrayList<POI>();
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(0);
				String nombre = cursor.getString(1);
				String longitud = cursor.getString(2);
				String latitud = cursor.getString(3);
				String imagen = cursor.getString(4);
				String desc_breve = cursor.getString(5);
				String tipo = cursor.getString(6);
				POI poi = new POI(id, nombre, longitud, latitud, tipo);
				poi.setImagen(imagen);
				poi.setDesc_breve(desc_breve);
				listaPOIs.add(poi);
				Log.d("POIAdapter", "Añadiendo " + nombre + " a la lista");
			} while (cursor.moveToNext());
			Log.i("[GUIA]",
					"La lista de puntos de interés se ha generado correctamente.");
		}
		cursor.close();
		return listaPOIs;
	}

	public List<POI> getAllUserPOIs() throws SQLException {
		Log.i("[GUIA]", "Recuperando los puntos de interés de usuario");
		// Los puntos de usuario son los de tipo 4
		String[] args = new String[] { "4" };
		// Unlike the other list queries, this one also reads desc_larga, so user points come back
		// with their long description.
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { ID, NOMBRE,
				LONGITUD, LATITUD, IMAGEN, DESC_BREVE, DESC_LARGA, TIPO_POI },
				"tipo_poi=?", args, null, null, null);
		List<POI> listaPOIs = new ArrayList<POI>();
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(0);
				String nombre = cursor.getString(1);
				String longitud = cursor.getString(2);
				String latitud = cursor.getString(3);
				String imagen = cursor.getString(4);
				String desc_breve = cursor.getString(5);
				String desc_larga = cursor.getString(6);
				String tipo = cursor.getString(7);

				POI poi = new POI(id, nombre, longitud, latitud, tipo);
				poi.setImagen(imagen);
				poi.setDesc_breve(desc_breve);
				poi.setDesc_larga(desc_larga);
				listaPOIs.add(poi);
				Log.d("POIAdapter", "Añadiendo punto de usuario " + nombre
						+ " a la lista");
			} while (cursor.moveToNext());
			Log.i("[GUIA]",
					"La lista de puntos de interés se ha generado correctamente.");
		}
		cursor.close();
		return listaPOIs;
	}

	/**
	 * Returns null when no row has that id. The returned POI keeps the id string given by the
	 * caller, not the value read from the row.
	 */
	public POI getPOI(String id) throws SQLException {
		Log.d("[POIAdapter]", "Consultando el punto con id: " + id);
		String selection = "id=?";
		String[] args = new String[] { id };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { ID, NOMBRE,
				LONGITUD, LATITUD, IMAGEN, DESC_BREVE, DESC_LARGA, TIPO_POI,
				PRECIO, HORARIO }, selection, args, null, null, null);

		POI poi = null;
		if (cursor.moveToFirst()) {
			String nombre = cursor.getString(1);
			String longitud = cursor.getString(2);
			String latitud = cursor.getString(3);
			String imagen = cursor.getString(4);
			String desc_breve = cursor.getString(5);
			String desc_larga = cursor.getString(6);
			String tipo = cursor.getString(7);
			String precio = cursor.getString(8);
			String horario = cursor.getString(9);

			poi = new POI(id, nombre, longitud, latitud, tipo);
			poi.setImagen(imagen);
			poi.setDesc_breve(desc_breve);
			poi.setDesc_larga(desc_larga);
			poi.setPrecio(precio);
			poi.setHorario(horario);
		}
		cursor.close();
		// Closes this adapter's connection on every call, whether or not a row was found, so
		// open() is needed before the instance is used again.
		this.close();
		return poi;

	}

	/**
	 * Fills every column except id, which the table assigns by AUTOINCREMENT. Null arguments are
	 * stored as SQL NULL.
	 */
	private ContentValues createContent(String nombre, String longitud,
			String latitud, String imagen, String descBreve,
			String descLarga, String tipo, String precio, String horario) {
		ContentValues content = new ContentValues();
		content.put(NOMBRE, nombre);
		content.put(LONGITUD, longitud);
		content.put(LATITUD, latitud);
		content.put(IMAGEN, imagen);
		content.put(DESC_BREVE, descBreve);
		content.put(DESC_LARGA, descLarga);
		content.put(TIPO_POI, tipo);
		content.put(PRECIO, precio);
		content.put(HORARIO, horario);
		return content;
	}

	private ContentValues createContent(String id) {
		ContentValues content = new ContentValues();
		content.put(ID, id);
		return content;
	}

}
