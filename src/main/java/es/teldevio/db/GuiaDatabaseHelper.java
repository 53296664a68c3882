/*
 * Creates and seeds the SQLite schema behind the adapters: a table of POI types, a POI table and a
 * gallery table keyed by POI id. On first open, onCreate builds the tables and inserts four fixed
 * types. It then loads every POI and its gallery images from an XML resource through
 * XMLReaderHelper. On any version change, onUpgrade drops all three tables and runs onCreate
 * again, so rows added later, such as user points, are discarded. Each adapter constructs its own
 * instance and takes a writable database from it.
 */
package es.teldevio.db;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.teldevio.beans.POI;
import es.teldevio.interfaz.R;
import es.teldevio.util.XMLReaderHelper;

import java.util.Vector;

public class GuiaDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "guia";
	public static final String TIPO_POI = "TIPO_POI";
	public static final String POI = "POI";
	public static final String GALERIA = "GALERIA";
	/**
	 * Kept because onCreate needs it to read the XML resource holding the POI list.
	 */
	private Context context = null;
	public static final int DATABASE_VERSION = 3;

	public GuiaDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public GuiaDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		Log.d("Guia", "Constructor GuiaDatabaseHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("Guia", "Ejecutando el script de creacion");

		String crearTablaTipoPOI = "CREATE  TABLE \"" + TIPO_POI + "\" ("
				+ "\"ID\""
				+ " INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL ,"
				+ " \"NOMBRE\" VARCHAR NOT NULL  UNIQUE " + ");";
		db.execSQL(crearTablaTipoPOI);

		String crearTablaPOI = "CREATE  TABLE \"" + POI + "\" " + "("
				+ "\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT NOT NULL , "
				+ "\"nombre\" VARCHAR NOT NULL , \"latitud\" DOUBLE, "
				+ "\"longitud\" DOUBLE, \"imagen\" VARCHAR, "
				+ "\"desc_breve\" VARCHAR, \"desc_larga\" VARCHAR,"
				+ "\"precio\" VARCHAR,\"horario\""
				+ " VARCHAR ,tipo_poi INTEGER, FOREIGN KEY(tipo_poi) REFERENCES TIPO_POI (id)"
				+ ");";

		db.execSQL(crearTablaPOI);

		String crearTablaGaleria = "CREATE  TABLE \"" + GALERIA + "\" "
				+ "(\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , \""
				+ "IMAGEN"
				+ "\" VARCHAR NOT NULL, id_poi INTEGER, FOREIGN KEY(id_poi) REFERENCES ID_POI (id)"
				+ ");";

		db.execSQL(crearTablaGaleria);

		// On a freshly created table these rows get ids 1 to 4 in this order, which is why
		// POIAdapter treats type 4 as user points.
		db.execSQL("insert into " + TIPO_POI + " (nombre) values ('Museo')");
		db.execSQL("insert into " + TIPO_POI + " (nombre) values ('Monumento')");
		db.execSQL("insert into " + TIPO_POI + " (nombre) values ('Restaurante')");
		db.execSQL("insert into " + TIPO_POI + " (nombre) values ('Usuario')");

		// Only logs, then closes that parser. The reader below gets its own getXml call.
		XmlResourceParser comprobacion = context.getResources().getXml(R.xml.lista_pois);
		if (comprobacion == null) {
			Log.i("Guia", "El xmlresources es nulo");
		} else {
			comprobacion.close();
		}
		XmlResourceParser lista = context.getResources().getXml(R.xml.lista_pois);
		XMLReaderHelper xmlHelper = new XMLReaderHelper(lista);
		Vector<POI> listaPOIs = xmlHelper.getPOIs();
		lista.close();
		String sql = "";
		for (int i = 0; i < listaPOIs.size(); i++) {
			POI p = listaPOIs.elementAt(i);

			sql = "insert into " + POI + " (nombre"
					+ ",longitud,"
					+ "latitud,imagen,desc_breve,desc_larga,tipo_poi,precio,horario"
					+ ") values (?,?,?,?,?,?,?,?,?)";
			// Fields wrapped in String.valueOf are stored as the text "null" when the XML lacks
			// them. Longitud, latitud and tipo_poi are bound as they are, so a missing value there
			// becomes SQL NULL.
			db.execSQL(sql, new Object[] { String.valueOf(p.getNombre()),
					p.getLongitud(), p.getLatitud(),
					String.valueOf(p.getImagen()),
					String.valueOf(p.getDesc_breve()),
					String.valueOf(p.getDesc_larga()), p.getTipoPOI(),
					String.valueOf(p.getPrecio()),
					String.valueOf(p.getHorario()) });

			// Los POI se insertan en orden, así que su id autoincremental es i + 1
			Vector<String> galeria = p.getImagenesGaleria();
			for (int k = 0; k < galeria.size(); k++) {
				String imagen = galeria.elementAt(k);
				// The image name is bound as a parameter, but the POI id is concatenated into the
				// SQL as a number.
				sql = "insert into " + GALERIA + " (imagen,id_poi)  values (?,"
						+ (i + 1) + ")";
				db.execSQL(sql, new Object[] { String.valueOf(imagen) });
				Log.i("Guia", "insertada la imagen: " + imagen
						+ " asociada al POI: " + p.getNombre());
			}
		}

		Log.d("Guia",
				"Se ha recreado el modelo correctamente CON descripciones largas y sitios personalizados");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version, int newVersion) {
		Log.d("Guia",
				"Existe un cambio de versión en BBDD. Preparado para actualizar.");
		// Each DROP uses IF EXISTS, so an upgrade from a database lacking one of these tables
		// still reaches onCreate without an error.
		String dropTableTipoPOI = "DROP TABLE IF EXISTS " + TIPO_POI;
		db.execSQL(dropTableTipoPOI);

		String dropTablePOI = "DROP TABLE IF EXISTS " + POI;
		db.execSQL(dropTablePOI);

		String dropTableGaleria = "DROP TABLE IF EXISTS " + GALERIA;
		db.execSQL(dropTableGaleria);

		Log.d("DEBUG", "Base de datos borrada");
		onCreate(db);
	}
}
