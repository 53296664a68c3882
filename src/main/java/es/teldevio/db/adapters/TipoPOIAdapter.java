/*
 * Reads the fixed list of POI types from the TIPO_POI table into TipoPOI objects. Like the other
 * adapters, it opens its own writable connection on construction, and getTipoPOI closes that
 * connection before returning.
 */
package es.teldevio.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.teldevio.beans.TipoPOI;
import es.teldevio.db.GuiaDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Se utiliza para recuperar los tipos de los POIs.
 */
public class TipoPOIAdapter {

	final String DATABASE_TABLE = "TIPO_POI";

	private SQLiteDatabase db;
	private GuiaDatabaseHelper guiaDatabaseHelper;
	public static final String ID = "ID";
	public static final String NOMBRE = "NOMBRE";
	private Context context;

	public TipoPOIAdapter(Context context) {
		this.context = context;
		this.open();
		Log.i("Guia", "Conexión lista para ser utilizada");
	}

	/**
	 * Must be called again after getTipoPOI or close() before another query, since both leave the
	 * database closed.
	 */
	public TipoPOIAdapter open() throws SQLException {
		guiaDatabaseHelper = new GuiaDatabaseHelper(context);
		db = guiaDatabaseHelper.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		db.close();
		guiaDatabaseHelper.close();
	}

	public List<TipoPOI> getAllTypes() throws SQLException {
		Log.i("[GUIA]", "Recuperando los tipos punto de interés");
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { ID, NOMBRE },
				null, null, null, null, null);
		List<TipoPOI> listaPOIs = new ArrayList<TipoPOI>();
		// On a fresh cursor, moveToNext lands on the first row. On a newly created database the
		// loop yields the four types inserted by GuiaDatabaseHelper, and an empty table gives an
		// empty list.
		if (cursor.moveToNext()) {
			do {
				String id = cursor.getString(0);
				String nombre = cursor.getString(1);
				TipoPOI tipo = new TipoPOI();
				tipo.setId(id);
				tipo.setNombre(nombre);
				listaPOIs.add(tipo);
				Log.d("TipoPOIAdapter", "Añadiendo " + nombre + " a la lista");
			} while (cursor.moveToNext());
			Log.i("[GUIA]",
					"La lista de puntos de interés se ha generado correctamente.");
		}
		cursor.close();
		return listaPOIs;
	}

	public TipoPOI getTipoPOI(String id) throws SQLException {
		Log.d("[POIAdapter]", "Consultando el punto con id: " + id);
		String selection = "id=?";
		String[] args = new String[] { id };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { NOMBRE },
				selection, args, null, null, null);

		TipoPOI tipo = null;

		// Only the name is queried. The id on the result is the caller's argument, and null is
		// returned when no row matches.
		if (cursor.moveToFirst()) {
			String nombre = cursor.getString(0);

			tipo = new TipoPOI();
			tipo.setId(id);
			tipo.setNombre(nombre);
		}
		cursor.close();
		this.close();
		return tipo;
	}
}
