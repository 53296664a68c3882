/*
 * The main screen sets up two static tables that other activities read. hImagenes maps each
 * drawable name to its resource id, found by reflection over R.drawable. hResourcePath maps the
 * configuration keys to absolute directories built from the assets file propiedades.properties,
 * creating them on external storage when the base is missing. mostrarImagen uses both tables to
 * show an image by name, so it depends on onCreate having run in the same process. The options
 * menu starts the map, the POI list, the user POI screen or help.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class Menus extends Activity {	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/* Cuerpo de la actividad principal */
		setContentView(R.layout.main);

		/* Identificadores de las imagenes de la aplicacion */
		directorios();
		
        /* Configuracion local */
        try {
			// A failure in configuracion is only logged, so hResourcePath keeps its previous
			// contents, which are initially an empty table.
			configuracion();
		} catch (Exception e) {
			Log.e("Guia", e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intento = null;
				
		// Four menu items map to activities; any other goes to the superclass, and its result is
		// returned without starting an activity.
		switch (item.getItemId())
		{			
			case R.id.MnuOpc1:
					intento = new Intent (this, MapaSituacion.class);
					break;	
								
			case R.id.MnuOpc4:
					intento = new Intent (this, ListadoPOIs.class);
					break;
					
			case R.id.MnuOpc2:
					intento = new Intent (this, POIUsuario.class);
					break;
		
			case R.id.MnuOpc5:
					intento = new Intent (this, Ayuda.class);
					break;
										
			default:
					return super.onOptionsItemSelected(item);
		}
		
		startActivity(intento);
		return true;		
	}


	private void directorios(){
        // Each public field of R.drawable is a static int resource id. getInt ignores its argument
        // for a static field, and the name becomes the key.
        Field[] f = R.drawable.class.getFields();
        try {
        	// An exception stops the loop at the failing field, and the entries added before it
        	// are kept.
        	for(Field p : f)
        		hImagenes.put(p.getName(), p.getInt(p));
        } catch (Exception e){
        	Log.e("Guia", e.getMessage());
        }
        
        String key;  
        for (Enumeration<String> en = hImagenes.keys(); en.hasMoreElements();)  
        {  
            key = en.nextElement();  
            Log.d(key,String.valueOf(hImagenes.get(key)));  
        }

	}
	
    /**
     * Each constant is both a key in the properties file and a key in hResourcePath.
     */
    public static final String APP_BASE_DIR = "appBaseDir";
    public static final String FOTOGRAFIA = "dirFotografia";
    public static final String BACKUP = "backup";
    public static final String XML = "xml";

    /**
     * configuracion assigns a new table to this field, so callers should read it through the field
     * each time rather than keep an old reference.
     */
    public static Hashtable<String,String> hResourcePath = new Hashtable<String,String>();
    public static Hashtable<String,Integer> hImagenes = new Hashtable<String,Integer>();

    private TextView texto;
    private void configuracion() throws IOException {
        // Recoger gestor de recursos de la aplicación
        Resources res = getResources();
        AssetManager assetManager = res.getAssets();

        // Recoger todas las propiedades.
        Log.i("Guia", "Leyendo propiedades de la aplicación.");

        // If the file cannot be opened or loaded, properties stays null, and the getProperty call
        // below throws NullPointerException, which reaches the catch in onCreate.
        Properties properties = null;
        try {
            InputStream in = assetManager.open( "propiedades.properties" );
            // Crear el almacén de propiedades.
            properties = new Properties();
            properties.load(in);
            in.close();

        } catch (Exception e) {
            Log.e("Guia", e.toString());
        }
        
        Log.i("Guia", "Inicialización de propiedades completada.");
        Log.i("Guia", "Recreando configuración de la guia.");
        
        // Tomar valor y adecuarlo a parámetros locales.
        String appBaseDir = Environment.getExternalStorageDirectory() + properties.getProperty( APP_BASE_DIR );
        Log.i("Guia", "Directorio base: " + appBaseDir);
                
        // Comprobar la existencia de directorios.
        File fAppDir = new File(appBaseDir);
    	
    	// The subdirectories are created only when the base directory is missing, so one deleted
    	// later is not recreated. mkdir creates a single level, and its results are ignored.
    	if (!fAppDir.exists()) {
    		fAppDir.mkdir();
    		Log.d("Guia", "Creado directorio: " + appBaseDir);
    		new File(appBaseDir + properties.getProperty( FOTOGRAFIA )).mkdir();
    		new File(appBaseDir + properties.getProperty( BACKUP )).mkdir();
    		new File(appBaseDir + properties.getProperty( XML )).mkdir();
    		
    	}
    	
    	// All four paths are recomputed on every call whether or not the directories were just
    	// created.
    	hResourcePath = new Hashtable<String,String>();
    	hResourcePath.put(APP_BASE_DIR, appBaseDir);
    	hResourcePath.put(FOTOGRAFIA, appBaseDir + properties.getProperty(FOTOGRAFIA));
    	hResourcePath.put(BACKUP, appBaseDir + properties.getProperty(BACKUP));
    	hResourcePath.put(XML, appBaseDir + properties.getProperty(XML));
    	
    	Log.i("Guia", "La configuración se ha recreado correctamente.");
    	Log.d("Guia", "Fotografía: "+hResourcePath.get(FOTOGRAFIA));
    	Log.d("Guia", "XML: "+hResourcePath.get(XML));
    	

	}

	/**
	 * Shows a POI's image: the drawable that hImagenes names, or else, for a user point, its
	 * photo file in dirFotografia.
	 */
	public static void mostrarImagen(ImageView vista, String imagen) {
		// Hashtable rejects null keys, so imagen must be non-null. A name found in the drawables
		// wins over a file of the same name.
		Integer id = hImagenes.get(imagen);
		if (id != null)
			vista.setImageResource(id);
		else
			vista.setImageBitmap(BitmapFactory.decodeFile(hResourcePath.get(FOTOGRAFIA) + "/" + imagen));
	}

	/* Identifies if you can write in the sdcard */
	private boolean checkExternalMedia(){
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Can't read or write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
			Log.i("Guia", "State=" + state + " Not good");
		}
		Log.i("Guia", "Available=" + mExternalStorageAvailable +
				"Writeable=" + mExternalStorageWriteable +
				" State" + state);
		return (mExternalStorageAvailable && mExternalStorageWriteable);

	}
}
