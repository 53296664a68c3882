/*
 * Reads and writes rows of the gallery table, which links image names to a POI id. The constructor
 * opens a writable connection through a new GuiaDatabaseHelper, which creates and seeds the
 * database on first use. close() releases both the database and the helper.
 */
package es.teldevio.db.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import es.teldevio.db.GuiaDatabaseHelper;

import java.util.Vector;

public class ImageAdapter {

	final String DATABASE_TABLE = "GALERIA";

	private SQLiteDatabase db;
	private GuiaDatabaseHelper guiaDatabaseHelper;
	public static final String ID = "ID";
	public static final String IMAGEN = "IMAGEN";
	/**
	 * Column name for the owning POI. SQLite matches identifiers without regard to case, so it
	 * names the id_poi column created by the helper.
	 */
	public static final String POI = "ID_POI";
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
		this.open();
		Log.i("Guia", "Conexión lista para ser utilizada");
	}

	public ImageAdapter open() throws SQLException {
		guiaDatabaseHelper = new GuiaDatabaseHelper(context);
		db = guiaDatabaseHelper.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		db.close();
		guiaDatabaseHelper.close();
	}

	/**
	 * Returns the image names for one POI id, or an empty vector if there are none. The cursor is
	 * closed, and when rows are found so is this adapter's connection. Call open() again before
	 * reusing the adapter.
	 */
	public Vector<String> getGalleryImages(String idPOI) throws SQLException {
		Log.d("Guia", "Consultando el punto con id: " + idPOI);
		String[] params = { idPOI };
		Cursor cursor = db.query(DATABASE_TABLE, new String[] { IMAGEN },
				"id_poi=?", params, null, null, null);
		Vector<String> listaImagenes = new Vector<String>();
		if (cursor.moveToNext()) {
			do {
				String imagen = cursor.getString(0);
				Log.d("Guia", "Recuperada imagen: " + imagen);
				listaImagenes.add(imagen);
			} while (cursor.moveToNext());
			this.close();
		}
		cursor.close();
		return listaImagenes;
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert could not add the row. Needs an
	 * open connection, so call open() again after a query has closed it.
	 */
	public long insert(String imagen, String idPOI) throws SQLException {
		ContentValues content = createContent(imagen, idPOI);
		return db.insert(DATABASE_TABLE, null, content);
	}

	private ContentValues createContent(String imagen, String idPoi) {
		ContentValues content = new ContentValues();
		content.put(IMAGEN, imagen);
		content.put(POI, idPoi);
		return content;
	}

}
