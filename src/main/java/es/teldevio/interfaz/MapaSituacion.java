package es.teldevio.interfaz;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.teldevio.maps.gps.GeoUpdateHandler;

import java.util.List;

/**
 * Dibuja el mapa en el layout y actualiza la posicion mediante el GPS del dispositivo.
 */
public class MapaSituacion extends MapActivity {
	/**
	 * <code>mapView</code> de esta actividad
	 */
	private static MapView mapView; 

	/**
	 * LocationManger implicado con el programa.
	 */
	private LocationManager locationManager; 

	/**
	 * MapController de <code>mapView</code>.
	 */
	private MapController mapController;

	/**
	 * Lista de <code>Overlay</code> de esta actividad (<code>mapView</code>).
	 */
	private List<Overlay> mapOverlays;

	/**
	 * Localizacion de los eventos de actualizacion del GPS del dispositivo.
	 */
	private GeoUpdateHandler miGPS = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.i("Guia", "Creando MapaSituacion");
        
		super.onCreate(savedInstanceState);
						
		/* Cuerpo de la actividad mapa_situacion */
		setContentView(R.layout.mapa_situacion);

		/* Llamada a la vista del mapa de posicion */
		mapView = (MapView) findViewById(R.id.mapview);

		mapView.displayZoomControls(true);

		/* Controladores y capas del mapa */
		mapOverlays = mapView.getOverlays();
		mapController = mapView.getController();
		mapController.setZoom(17);
		
		
		// This also runs from onResume, which follows onCreate, so the listener is registered
		// again after every pause.
		updatePosition();
	}

	/**
	 * Required by MapActivity. It returns false because no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	public void onResume() {
		super.onResume();

		// Re-registers the listener that onPause removed.
		updatePosition();
	}

	/**
	 * Creates a new handler on each call, in place of the previous one, whose updates are removed,
	 * and requests GPS updates if GPS is enabled. It then feeds the last known fix to the handler,
	 * so the map is positioned before the first GPS update arrives.
	 */
	private void updatePosition() {
		/* Creando un actualizador de eventos para el mapa. */
		if (miGPS != null)
			locationManager.removeUpdates(miGPS);
		miGPS = new GeoUpdateHandler(this, mapController, mapView, mapOverlays, this);

		/* Cargando localizador de operaciones. */
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		/* Cargar y activar el GPS. */
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 5.0f, miGPS); 
		else
			Toast.makeText(getBaseContext(), "Proveedor de servicio GPS no encontrado", Toast.LENGTH_SHORT).show(); 


		Criteria criteria = new Criteria();
		String bestProvider = locationManager.getBestProvider(criteria, true);
		// The best enabled provider may not be GPS, and there is none when every provider is off.
		// Without a last fix this step is skipped.
		Location currentPos = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
		if (currentPos != null) {
			Toast.makeText(getBaseContext(), "Localizacion actual: " + currentPos.getLatitude() + " " + currentPos.getLongitude(), Toast.LENGTH_SHORT).show();
			miGPS.onLocationChanged(currentPos);
		}
	}

	@Override
	public void onPause () {
		super.onPause();

		/* Liberando Recursos de LocationManager */
		locationManager.removeUpdates(miGPS);
		Log.i("Guia", "onPause: Eliminando el listener del GPS");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Guia", "onDestroy: Eliminando el listener del GPS");
		if (miGPS != null) {
			miGPS = null;
		}
		System.gc();
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_principal, menu);
		return true;
	}

	/**
	 * Consumes every item without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;		
	}

}
