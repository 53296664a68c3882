/*
 * Lets the user save and delete their own points of interest, each made of a name, a description,
 * the current GPS position and a photo. onCreate opens a POIAdapter and loads every user POI into
 * lista and the parallel name array SITIOS, which feeds the name autocomplete. When the name field
 * gains or loses focus, its text is matched against SITIOS; a match fills in the description and
 * photo and stores the index in posSeleccionada for the delete action. The camera and gallery
 * actions start other activities, and their results arrive in onActivityResult, which leaves the
 * image in foto. After a save or delete, onCreate is called again to rebuild the lists.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.POIAdapter;
import es.teldevio.maps.gps.GeoUpdateHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

/**
 * Activity encargada de gestionar los puntos de interes añadidos por el usuario.
 * Este include un pequeño gestor de nombre de POIs de usuario existentes para autocompletar el campo
 * nombre en función de lo que el usuario va introduciendo, de manera que si este desea definir un
 * punto con el mismo nombre, se mostrará para que este pueda borrarlo.
 * 
 * @see POIAdapter
 */
public class POIUsuario extends Activity implements View.OnFocusChangeListener {
	boolean fotoTomada = false;
	private static final int TAKE_PICTURE = 1;
	private static final int SELECT_PICTURE = 2;
	/**
	 * Index into both lista and SITIOS of the POI whose name last matched in onFocusChange, or -1
	 * when there is none. It only means something while lista is the list built by the latest
	 * autocomplete call.
	 */
	int posSeleccionada = 0;
	String name = null;
	ImageView previsualizar = null;
	Bitmap foto = null;
	POIAdapter poiAdapter = null;
	List<POI> lista = null;
	AutoCompleteTextView nombre = null;
	TextView descripcion = null;
	/**
	 * Holds the names from lista in the same order, so an index found here also selects the
	 * matching POI in lista.
	 */
	static String[] SITIOS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestionar_poi_usuario);
		// The lists are rebuilt below, so an index from before would point at the wrong entry.
		posSeleccionada=-1;
		// Run again after a save or delete, so the open adapter is closed before it is replaced.
		if (poiAdapter != null)
			poiAdapter.close();
		poiAdapter = new POIAdapter(getApplicationContext());
		poiAdapter.open();
		// autocomplete also binds nombre and descripcion, which the menu handlers and the focus
		// listener read.
		autocomplete(); 
		
		
		previsualizar = (ImageView) findViewById(R.id.poi_previsualizar);
		previsualizar.setDrawingCacheEnabled(false);
		// foto lives only in memory, so after recreation it is decoded again from the path that
		// onSaveInstanceState stored.
		if (savedInstanceState != null){
			name = savedInstanceState.getString("name");
			foto = BitmapFactory.decodeFile(name);
			if (foto != null) {
				int w = foto.getWidth();
				int h = foto.getHeight();

				Matrix mtx = new Matrix();
				// A 90 degree turn swaps the sides, so a 640x480 bitmap comes out as 480x640.
				mtx.postRotate(90);

				foto = Bitmap.createBitmap(foto, 0, 0, w, h, mtx, true);
				
				BitmapDrawable bmd = new BitmapDrawable(foto);
				previsualizar.setImageDrawable(bmd); 
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gestionar_punto_usuario, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.usuario_poi_guardar:
	        	// The checks run in order: name, description, photo, then location. The first one
	        	// that fails shows a toast and returns true, which consumes the event without
	        	// saving.
	        	if (nombre.getText().length()==0){
	        		Toast.makeText(getBaseContext(), "Debe introducir un nombre para el punto.", Toast.LENGTH_SHORT).show();
					return true;
	        	}else{
	        		if (descripcion.getText().length()==0){
		        		Toast.makeText(getBaseContext(), "Debe introducir una descripcion para el punto.", Toast.LENGTH_SHORT).show();
						return true;
		        	}else{	
		        		// A cancelled camera or gallery leaves name set but no photo in foto.
		        		if (name==null || foto==null) {
		        			Toast.makeText(getBaseContext(), "Debe hacer una fotografia al punto o seleccionar desde la galeria.", Toast.LENGTH_SHORT).show();
							return true;
		        		} else {
		        			POI poi = new POI();
		        			poi.setNombre(nombre.getText().toString());
		        			poi.setDesc_breve(descripcion.getText().toString());
		        			// The single description field fills both the short and the long
		        			// description.
		        			poi.setDesc_larga(descripcion.getText().toString());
		        			GeoUpdateHandler geoLoc = new GeoUpdateHandler(this);
		        			Location loc = geoLoc.getCurrentLocation();
		        			if (loc == null) {
		        				Toast.makeText(getBaseContext(), "No se conoce la posici\u00f3n actual: no se puede guardar el punto.", Toast.LENGTH_SHORT).show();
		        				return true;
		        			}
		        			poi.setLatitud(String.valueOf(loc.getLatitude()));
		        			poi.setLongitud(String.valueOf(loc.getLongitude()));
		        			poi.setTipoPOI("4");
		        			// An IOException here is only logged, and the insert below still runs.
		        			try {
		        				poi.setImagen(saveToFile(foto));
		        				Log.d("Guia","Foto insertada correctamente en directorio fotografico.");
		        			} catch(IOException io){
		        				Log.e("Guia","Error copiando foto seleccionada de galeria:\n"+io.toString());
		        			}
							
		        			Log.d("Guia",poi.toString());
		        			// onSaveInstanceState closes the adapter and only onCreate reopens it,
		        			// so it is opened again before the insert.
		        			poiAdapter.open();
		        			
		        			poiAdapter.insertUserPOI(poi);
		        			Toast.makeText(getBaseContext(), "El punto ha sido guardado", Toast.LENGTH_SHORT).show();
		        			// Passing null skips the photo restore. The adapter opened earlier is
		        			// closed at the top of onCreate before a new one replaces it.
		        			onCreate(null);
		        			return true;  
		        		}
		        		
		        	}
	        	}
	        // Every branch of the save case returns, so control never falls through into this
	        // case.
	        case R.id.usuario_poi_camara:
	        	Intent intento = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to this path, and onActivityResult reads it
				// back from here. The save check asks for a non-null name and a photo in foto.
				name = Environment.getExternalStorageDirectory() + "/test.jpg";
				Uri output = Uri.fromFile(new File(name));
				intento.putExtra(MediaStore.EXTRA_OUTPUT,output);
				startActivityForResult(intento, TAKE_PICTURE);
				return true; 
	        case R.id.usuario_poi_galeria:
	        	Intent i = new Intent(	Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The save check asks for this name and for foto. The picked image itself is decoded
				// from the returned URI into foto, not read from this path.
				name = Environment.getExternalStorageDirectory() + "/test.jpg";
				startActivityForResult(i, SELECT_PICTURE);
				// break leads to super.onOptionsItemSelected, so this action returns that result
				// instead of true.
				break;
	        case R.id.usuario_poi_borrar:
	        	// The name may have been changed since it was matched, with no focus change since.
	        	if (posSeleccionada!=-1 && SITIOS[posSeleccionada].equals(nombre.getText().toString())){
	        		Log.i("Guia","Borrando el punto: "+lista.get(posSeleccionada).getNombre());
	        		poiAdapter.open();
	        		// The adapter may have been closed by onSaveInstanceState, so it is reopened
	        		// before the delete.
	        		poiAdapter.delete(lista.get(posSeleccionada));
	            	try {
	            		// The deleted POI is still held in lista, so its image name can be read
	            		// after the database delete.
	            		eraseFile(lista.get(posSeleccionada).getImagen());
	        		} catch(IOException io){
	        			Log.e("Guia","Error borrando imagen asociada: "+io.toString());
	        		}
	        		posSeleccionada=-1;
	        		Toast.makeText(getBaseContext(), "El punto ha sido borrado", Toast.LENGTH_SHORT).show();
	            	onCreate(null);
	        		return true;  
	        	} else {
	        		Toast.makeText(getBaseContext(), "Introduzca el nombre del punto a borrar en Nombre del Punto", Toast.LENGTH_SHORT).show();
        			return true;
	        	}
	        default:
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("POIUsuario---=======================&&&=============================>", "Vuelvo de la llamada: requestCode ="+requestCode+"  resultCode="+resultCode);
		switch (requestCode){
			case TAKE_PICTURE:
				fotoTomada = true;
				// When the camera returns a bitmap in the "data" extra, that bitmap is used and
				// the case ends before the media scan. Otherwise the full image is read from the
				// EXTRA_OUTPUT path held in name.
				if (data != null && data.hasExtra("data")) {
					Log.d("Guia","TAKE PICTURE con extra");
					foto = data.getParcelableExtra("data");
					int w = foto.getWidth();
					int h = foto.getHeight();

					Matrix mtx = new Matrix();
					mtx.postRotate(90);

					foto = Bitmap.createBitmap(foto, 0, 0, w, h, mtx, true);
					
					BitmapDrawable bmd = new BitmapDrawable(foto);
					previsualizar.setImageDrawable(bmd); 
					break;
				}else{
					Log.d("Guia","NO Tiene extra");
					foto = BitmapFactory.decodeFile(name);
					// No photo was written (e.g. the capture was cancelled)
					if (foto == null) {
						break;
					}
					
					int w = foto.getWidth();
					int h = foto.getHeight();
	
					Matrix mtx = new Matrix();
					mtx.postRotate(90);
	
					foto = Bitmap.createBitmap(foto, 0, 0, w, h, mtx, true);
					
					BitmapDrawable bmd = new BitmapDrawable(foto);
					previsualizar.setImageDrawable(bmd); 
				}
				// Registers the captured photo in the media store
				new MediaScannerConnection.MediaScannerConnectionClient() {
					private MediaScannerConnection msc = null;
	
					{
						msc = new MediaScannerConnection(getApplicationContext(), this);
						msc.connect();
					}
	
					public void onMediaScannerConnected() {
						msc.scanFile(name, null);
					}
	
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
					}
				};
			break;
			case SELECT_PICTURE:
			// A cancelled pick returns no data, so foto and the preview keep their earlier values.
			if (data == null) {
				break;
			}
			Uri selectedImage = data.getData();
			try {
				InputStream is = getContentResolver().openInputStream(
						selectedImage);
				BufferedInputStream bis = new BufferedInputStream(is);
				foto = BitmapFactory.decodeStream(bis);
				bis.close();
				previsualizar.setImageBitmap(foto);
			} catch (IOException e) {}
			break;
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// name is only set once the camera or gallery has been chosen, so before that nothing is
		// stored and onCreate skips the decode.
		if (name != null) {
			outState.putString("name", name);
		}
		// The menu handlers reopen the adapter before they touch the database.
		poiAdapter.close();
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onPause() {
		    super.onPause();
	}

	@Override
	protected void onDestroy() {
	    poiAdapter.close();
	    super.onDestroy();
	}
	private String saveToFile(Bitmap bitmap) throws IOException {
		OutputStream fOut = null;
		// The file is named from the current time in milliseconds plus ".jpg", so two saves in the
		// same millisecond would write to the same file.
		Long tsLong = Calendar.getInstance().getTimeInMillis();
		String fileName = tsLong.toString() + ".jpg";
		Log.i("Guia","path: "+Menus.hResourcePath.get(Menus.FOTOGRAFIA));
		File file = new File(Menus.hResourcePath.get(Menus.FOTOGRAFIA), fileName);
		fOut = new FileOutputStream(file);

		// Compresses to JPEG at quality 70 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		fOut.flush();
		fOut.close();

		// Besides the file in the photo directory, a copy is also inserted into the media store.
		MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
		// Only the bare file name is returned and stored in the POI. eraseFile and onFocusChange
		// rebuild the full path by putting the photo directory in front of it.
		return fileName;
	}
	
	private void eraseFile(String name) throws IOException  {
		Log.i("Guia","Borrando: "+Menus.hResourcePath.get(Menus.FOTOGRAFIA)+"/"+name);

		File f= new File(Menus.hResourcePath.get(Menus.FOTOGRAFIA)+"/"+name);
		// File.delete returns false instead of throwing when the file is missing, so this path
		// throws nothing in that case, and the success log below is written either way.
		f.delete();	
		
		Log.d("Guia","Imagen asociada borrada");
		
	}
	private void autocomplete(){
		Log.d("Guia","Construyendo estructura para autocompletar");
		lista = poiAdapter.getAllUserPOIs();
		// SITIOS[i] holds lista.get(i)'s name, so lists with n POIs give n suggestions in the same
		// order.
		SITIOS = new String[lista.size()];		
		for (int i=0;i<lista.size();i++){
			SITIOS[i]=lista.get(i).getNombre();
		}
		 ArrayAdapter<String> adapter =
	            new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, SITIOS);
	        nombre =
	            (AutoCompleteTextView)findViewById(R.id.poi_usuario_nombre_auto);
	        nombre.setAdapter(adapter);	        
	        // Focus changes on the name field call onFocusChange, which links a typed existing
	        // name to its POI.
	        nombre.setOnFocusChangeListener(this);
		Log.d("Guia","Construcción de autocompletar finalizada");
		descripcion = (TextView) findViewById(R.id.poi_usuario_desc);
		
	}
	/**
	 * Runs both when focus is gained and when it is lost, because flag is not read. The match is
	 * an exact, case-sensitive equals, and the first equal entry wins, so with duplicate names the
	 * lowest index is chosen. If nothing matches, posSeleccionada keeps its earlier value; delete
	 * guards against that by comparing the name again.
	 */
	public void onFocusChange(View view, boolean flag) {
		Log.d("Guia","Entro");
		if ((lista!=null) && (SITIOS!=null)){
			 Log.d("Guia",nombre.getText().toString());
			 for (int i=0;i<SITIOS.length;i++){
				 if (SITIOS[i].equals(nombre.getText().toString())){
					 descripcion.setText(lista.get(i).getDesc_breve());
					 posSeleccionada=i;
					 // posSeleccionada and the description are already set, so a missing or
					 // unreadable image only logs and leaves the earlier preview.
					 try {
						Log.d("Guia","cargado la imagen: "+Menus.hResourcePath.get(Menus.FOTOGRAFIA)+"/"+lista.get(i).getImagen());
						FileInputStream in = new FileInputStream(Menus.hResourcePath.get(Menus.FOTOGRAFIA)+"/"+lista.get(i).getImagen());
					    foto = BitmapFactory.decodeStream(in);
					    in.close();
					    previsualizar.setImageBitmap(foto);
					    return;
					} catch (Exception io){
						Log.d("Guia",io.toString());
		        		return;
					}
				 }
			 } 
		}else{
			return;
		}
		
		
	}

}
