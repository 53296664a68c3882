/*
 * A marker layer for one group of points of interest. Each PlacesOverlay added is stored in list
 * order, and populate() makes the base class rebuild its items through createItem and size.
 * Tapping a marker opens a dialog with the point's short description and image. Its buttons,
 * handled by OpcionesHandler, start a route screen, open a detail screen, or close the dialog.
 * When the layer is built without a context, the first tap takes the map view's context as both
 * context and activity.
 */
package es.teldevio.maps.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import es.teldevio.beans.POI;
import es.teldevio.interfaz.CalculoRuta;
import es.teldevio.interfaz.DescripcionPOI;
import es.teldevio.interfaz.Menus;
import es.teldevio.interfaz.R;

import java.util.ArrayList;

public class PlacesItemizedOverlay extends ItemizedOverlay<PlacesOverlay> {

	/**
	 * The indexes of this list are the indexes that ItemizedOverlay passes to createItem and
	 * onTap(int).
	 */
	private ArrayList<PlacesOverlay> mOverlays = new ArrayList<PlacesOverlay>();
	private Context mContext = null;
	private Activity actividad = null;

	/**
	 * boundCenterBottom anchors the marker's bottom centre on the point; this constructor leaves
	 * the context and activity null until the first tap fills them.
	 */
	public PlacesItemizedOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}
	
	public PlacesItemizedOverlay(Drawable defaultMarker,Context context,Activity actividad) {
        super(boundCenterBottom(defaultMarker));
        this.mContext = context;
        this.actividad = actividad;
    }
	

	@Override
	protected PlacesOverlay createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	public void addOverlay(PlacesOverlay overlay) {
        mOverlays.add(overlay);
        // populate must follow every add; without it the base class keeps its old item count and
        // neither draws nor hit-tests the new marker.
        populate();
	}
	
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Built with the marker alone, the overlay takes the map's screen for its dialog.
		if (mContext == null) {
			mContext = mapView.getContext();
			// The map view's context must be an Activity here, or the cast throws
			// ClassCastException.
			actividad = (Activity) mContext;
		}
		// The base class finds the tapped item and calls onTap(int) with its index.
		return super.onTap(p, mapView);
	}

	@Override
    protected boolean onTap(int index) {
      PlacesOverlay item = mOverlays.get(index);
      POI poi = item.getPOI();
      LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.info_previa,(ViewGroup)actividad.findViewById(R.id.layout_root));
      TextView text = (TextView) layout.findViewById(R.id.text);
      text.setText(poi.getDesc_breve());
      ImageView image = (ImageView) layout.findViewById(R.id.image);
      Menus.mostrarImagen(image, poi.getImagen());
      // All three buttons share one handler, which branches on the id of the button pressed.
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(layout);
      OpcionesHandler oHandler = new OpcionesHandler(poi,this.actividad);
      builder.setPositiveButton("Llegar",oHandler);
      builder.setNeutralButton("+Info", oHandler);
      builder.setNegativeButton("Cancelar",oHandler);
      AlertDialog alertDialog = builder.create();
      alertDialog.setTitle(poi.getNombre());
      alertDialog.show();
      // Returning true tells the map that the tap was handled.
      return true;

	}
    /**
     * Turns the dialog button pressed into an action for the POI the handler was built with.
     */
    class OpcionesHandler implements DialogInterface.OnClickListener{
    	 
    	/**
    	 * These names alias the DialogInterface button ids, so the switch cases read as actions.
    	 */
    	public static final int LLEGAR = DialogInterface.BUTTON_POSITIVE;
    	public static final int INFO = DialogInterface.BUTTON_NEUTRAL;
    	public static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
    	private POI poi;
    	private Activity actividad;

    	public OpcionesHandler(POI poi,Activity actividad){
    		this.poi = poi;
    		this.actividad = actividad;
    	}
		@Override
		public void onClick(DialogInterface dialog, int id) {
			Log.d("Id: ",String.valueOf(id));
			switch(id){
			case INFO:
				Log.d("+Info","Mas informacion");
				Intent intento = new Intent(actividad,DescripcionPOI.class);
				// Only the POI id is passed; the detail screen gets nothing else.
				intento.putExtra("id",poi.getId());
				actividad.startActivity(intento);
				break;
			case LLEGAR: 
				Log.d("Longitud: ",poi.getLongitud());
				Log.d("Latitud: ",poi.getLatitud());
				Intent intento1 = new Intent(actividad,CalculoRuta.class);
				// The destination goes as the POI's raw coordinate strings, without conversion to
				// microdegrees.
				intento1.putExtra("longitudDestino",poi.getLongitud());
				intento1.putExtra("latitudDestino",poi.getLatitud());
				actividad.startActivity(intento1);					
				break;
			 // Cancel and any other id just close the dialog.
			 default:
				 dialog.cancel();
				break;
			}
			
		}
    	
    }
	

}
