/*
 * Loads every POI once in onCreate, copies their names into a string array in the same order and
 * shows them in a ListView. Because the array and listaPOIs share indexes, onItemClick maps the
 * tapped position straight back to its POI and passes that POI's id on to the description screen.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.POIAdapter;

import java.util.List;

/**
 * Lists every POI of the guide (user points aside) by name; a tap opens its description.
 */
public class ListadoPOIs extends Activity implements AdapterView.OnItemClickListener {

	private List<POI> listaPOIs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Cuerpo de la actividad "listado_pois" */
		setContentView(R.layout.listado_pois);

		POIAdapter poiAdapter = new POIAdapter(getApplication());
		listaPOIs = poiAdapter.getAllPOIs();
		// The adapter is closed as soon as the list has been read, and the POI objects stay in
		// listaPOIs for later taps.
		poiAdapter.close();

		String[] nombres = new String[listaPOIs.size()];
		for (int i = 0; i < listaPOIs.size(); i++) {
			nombres[i] = listaPOIs.get(i).getNombre();
		}
		ListView lista = (ListView) findViewById(R.id.settings);
		lista.setAdapter(new ArrayAdapter<String>(this, R.layout.poi_item, R.id.row_toptext, nombres));
		lista.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intento = new Intent(this, DescripcionPOI.class);
		// The id is sent as a String extra under "id". With the seeded guide, the fifth row opens
		// id "5".
		intento.putExtra("id", listaPOIs.get(position).getId());
		startActivity(intento);
	}
}
