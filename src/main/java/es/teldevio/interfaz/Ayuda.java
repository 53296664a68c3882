package es.teldevio.interfaz;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen. It only shows the ayuda layout and keeps no state.
 */
public class Ayuda extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Cuerpo de la actividad "ayuda" */
		setContentView(R.layout.ayuda);
	}

	
}
