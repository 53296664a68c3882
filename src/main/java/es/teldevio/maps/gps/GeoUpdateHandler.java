/*
 * Listens for location fixes and redraws the map around each one. It centres and zooms on the fix,
 * then turns the coordinates into a street label for a user marker. It then reloads points of
 * interest from the database, grouped by type, and adds one marker layer for each type that has
 * points. The map's overlay list is cleared on every fix, and the user marker layer is added last.
 * The provider callbacks only show short toasts, and getCurrentLocation reads the cached fix on
 * its own.
 */
package es.teldevio.maps.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import es.teldevio.beans.POI;
import es.teldevio.beans.TipoPOI;
import es.teldevio.db.adapters.POIAdapter;
import es.teldevio.db.adapters.TipoPOIAdapter;
import es.teldevio.interfaz.Menus;
import es.teldevio.interfaz.R;
import es.teldevio.maps.overlay.PlacesItemizedOverlay;
import es.teldevio.maps.overlay.PlacesOverlay;
import es.teldevio.maps.overlay.UserItemizedOverlay;
import es.teldevio.maps.overlay.UserOverlay;

import java.util.List;

public class GeoUpdateHandler implements LocationListener {
    
	private UserOverlay userPicOverlay;
	private PlacesOverlay markerOverlay;
	private OverlayItem userItem;
	private OverlayItem placeItem;
	/**
	 * Latest fix in microdegrees, replaced on each onLocationChanged call and used for both
	 * centring and the user marker.
	 */
	private GeoPoint position;
	private MapController mapController;
	private MapView mapView;
	private Context mContext;
	private List<Overlay> mapOverlays;
	private Activity actividad;
	
	
	/**
	 * onLocationChanged uses the context, controller, map view and activity passed here; the
	 * overlay list given here is replaced by the map's own list on each fix.
	 */
	public GeoUpdateHandler(Context mContext, MapController mapController,MapView mapView,List<Overlay> mapOverlays,Activity actividad) {
		this.mapController = mapController;
		this.mapView = mapView;
		this.mapOverlays = mapOverlays;
		this.mContext = mContext;
		this.actividad = actividad;
	}
	
	/**
	 * Keeps only the activity, which is what getCurrentLocation needs.
	 */
	public GeoUpdateHandler(Activity actividad){
		this.actividad = actividad;
	}
	
	
	@Override
	public void onLocationChanged(Location location) {
		// Degrees are scaled by 1E6 and truncated; for example, latitude 40.4168 becomes 40416800
		// and longitude -3.7038 becomes -3703800.
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// para que onchage envie un movimiento para centrar el mapa en este lugar
		position = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		
		// Clearing the map's own list drops every marker from the previous fix, so layers don't
		// pile up; each fix rebuilds them from scratch.
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
		mapController.setCenter(position);
		// The zoom level is fixed at 17 on every fix; setCenter jumps at once, and animateTo then
		// pans to the same point.
		mapController.setZoom(17);
		mapController.animateTo(position);
		mapView.setBuiltInZoomControls(true);
		
		
		//Recuperar la direccion donde me encuentro.
		Geocoder geoCoder = new Geocoder(mContext);
		// This default label stays when the geocoder returns no result or throws.
		String calle = "No disponible";
		try {
			// Any failure here leaves calle as "No disponible" and the markers are still drawn.
			List<Address> direccion = geoCoder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
			if (direccion.size() != 0) {
				// Joins the first two address lines of the single result with a comma; a single line
				// stands alone.
				calle = direccion.get(0).getAddressLine(0)
					+ (direccion.get(0).getMaxAddressLineIndex() > 0 ? "," + direccion.get(0).getAddressLine(1) : "");

			}
			Log.d("Guia", calle);
		} catch (Exception e) {
			Log.e("Guia", e.toString());
		}
		
		// The street label goes both to the overlay and into the item's snippet.
		UserItemizedOverlay itemizedoverlay = new UserItemizedOverlay(mContext.getResources().getDrawable(R.drawable.persona2),mContext,calle);
		OverlayItem dondeEstoy = new OverlayItem(position, "Su posicion:", calle);
		itemizedoverlay.addOverlay(dondeEstoy);
		
		
		
		// Types come from TipoPOIAdapter, and a new POIAdapter runs the query for each type.
		TipoPOIAdapter tipoAdapter = new TipoPOIAdapter(actividad);
		List<TipoPOI> listaTipos = tipoAdapter.getAllTypes();
		Log.d("GeoUpdateHandler", "Antes de la consulta a los tipos de punto");
		POIAdapter poiAdapter = new POIAdapter(actividad);
		poiAdapter.open();
		poiAdapter.getAllPOIs();
		Log.d("GeoUpdateHandler", "Consulto los tipos de punto: " + listaTipos.size());
		// One pass per POI type; a type with no points adds no layer.
		for (int k = 0; k < listaTipos.size(); k++) {
			Log.d("GeoUpdateHandler", "===========================");
			TipoPOI tipoPOI = listaTipos.get(k);
			Log.d("GeoUpdateHandler", tipoPOI.getId());
			Log.d("GeoUpdateHandler", tipoPOI.getNombre());
			poiAdapter.close();
			poiAdapter = new POIAdapter(actividad);
			List<POI> listaPOI = poiAdapter.getPOIsByType(tipoPOI.getId());
			Log.d("GeoUpdateHandler", "Consultar por tipo: " + tipoPOI.getId());
			if (listaPOI.size() != 0) {
				// The lowercased type name is the key into Menus.hImagenes that picks the marker
				// drawable, so every stored type name must match a key there.
				String nombreTipo = tipoPOI.getNombre().toLowerCase();
				PlacesItemizedOverlay poiOverlay = new PlacesItemizedOverlay(mContext.getResources().
						getDrawable(Menus.hImagenes.get(nombreTipo)), mContext,actividad);
				for (int i = 0; i < listaPOI.size(); i++) {
					POI p = listaPOI.get(i);
					Log.d("GeoUpdateHandler", p.getNombre());
					// Stored coordinates are decimal strings scaled like the fix; a string that
					// isn't a number throws NumberFormatException out of this callback.
					PlacesOverlay nuevoPunto = new PlacesOverlay(new GeoPoint((int)(Double.parseDouble(p.getLatitud()) * 1E6),(int)(Double.parseDouble(p.getLongitud()) * 1E6)), p.getTipoPOI(), p.getNombre(),p);
					poiOverlay.addOverlay(nuevoPunto);
				}
				mapOverlays.add(poiOverlay);
			}
		}
		tipoAdapter.close();
		poiAdapter.close();
		// Added after the POI layers so that the user marker is drawn above them.
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * The three provider callbacks only notify the user and leave the map unchanged.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(mContext, "GPS Desactivado", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(mContext, "GPS Activado", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Toast.makeText(mContext, "GPS Cambio de estado", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the best enabled provider with no criteria; the result is only the cached fix and is
	 * null if none exists or every provider is off.
	 */
	public Location getCurrentLocation(){
	    LocationManager locationManager = (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    String bestProvider = locationManager.getBestProvider(criteria, true);
	    return bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
	}
}
