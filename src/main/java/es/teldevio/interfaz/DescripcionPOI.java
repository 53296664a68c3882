/*
 * Shows one point of interest, looked up by the "id" intent extra through POIAdapter, with its
 * image, name and long description, and a toast with the name. The poi loaded in onCreate is then
 * used by the click handler and the menu. Those open a route to the point in CalculoRuta, its
 * gallery, or its price and hours in InformacionPOI, passing the point's id or coordinates as
 * extras.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.POIAdapter;

public class DescripcionPOI extends Activity implements View.OnClickListener {

	private ImageView imgCabecera = null;
	/**
	 * Set in onCreate, and read by onClick and the menu handlers, which run only after onCreate.
	 */
	private POI poi = null;
						
	public void onCreate(Bundle savedInstanceState) {
		// Llamada a la clase padre **siempre**
        super.onCreate(savedInstanceState);
        
        /* Cuerpo de la actividad "detalle_poi" */
        setContentView(R.layout.detalle_poi);
        
        // Precondition: the intent carries the point's id as a String extra.
        String id = (String)getIntent().getExtras().get("id");

        POIAdapter poiAdapter = new POIAdapter(getApplication());
        poiAdapter.open();
        poi = poiAdapter.getPOI(id);
        
        imgCabecera = (ImageView) findViewById(R.id.icon);
        // The image name is first looked up in Menus.hImagenes, which Menus fills in its onCreate;
        // otherwise it is loaded as a photo file.
        Menus.mostrarImagen(imgCabecera, poi.getImagen());
        
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(poi.getNombre());
        
        TextView cuerpo = (TextView)findViewById(R.id.cuerpo);
        cuerpo.setText(poi.getDesc_larga());
                
        Toast.makeText(getApplicationContext(), poi.getNombre(), Toast.LENGTH_LONG).show();
 	}
	
	@Override
	public void onClick(View v) {
		// Runs for any view that has this activity set as its click listener, and starts the same
		// route screen as the desc_llegar menu item.
		Log.d("=========================","Llegooooo");
		Log.d("DescripcionPIO", String.valueOf(v.getTag()));
		
		Log.d("Longitud: ", poi.getLongitud());
		Log.d("Latitud: ", poi.getLatitud());
		// CalculoRuta reads its destination from these two extra keys, which must match.
		Intent intento = new Intent (this, CalculoRuta.class);
		intento.putExtra("longitudDestino", poi.getLongitud());
		intento.putExtra("latitudDestino", poi.getLatitud());
		startActivity(intento);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_descripcion_poi, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
            Intent intento = null;
            // Each known item only builds its intent, and the single startActivity below launches
            // it. Unknown items go to the superclass, whose result is returned without starting
            // anything.
            switch (item.getItemId())
            {
                    case R.id.desc_galeria:
                    		intento = new Intent (this, Galeria.class);
                    		intento.putExtra("id", poi.getId());
                    		break;
                    case R.id.desc_llegar:
                    		intento = new Intent (this, CalculoRuta.class);
                            intento.putExtra("longitudDestino", poi.getLongitud());
                    		intento.putExtra("latitudDestino", poi.getLatitud());
                            break;
                    case R.id.desc_info:
                    		intento = new Intent (this, InformacionPOI.class);
                    		intento.putExtra("id", poi.getId());
                    		break;
                    default:
                    		return super.onOptionsItemSelected(item);
            }
                    startActivity(intento);
                    return true;
    }
}
