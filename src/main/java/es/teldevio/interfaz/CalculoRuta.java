/*
 * Shows walking directions from the device's last known position to a destination passed as
 * latitude and longitude strings in the starting intent. If no fix is known, it shows a toast and
 * stops. Otherwise a background thread downloads the directions JSON and parses it with Gson into
 * Ruta beans. It then builds an HTML page with one header block per leg and one box per step, plus
 * a closing "arrived" block, and the main thread loads the page into the WebView.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;

import es.teldevio.beans.Legs;
import es.teldevio.beans.Ruta;
import es.teldevio.beans.Steps;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CalculoRuta extends Activity {

	final String mimetype = "text/html; charset=iso-8859-1";
	final String encoding = "UTF-8";

	public void onCreate(Bundle savedInstanceState) {
		// Llamada a la clase padre **siempre**
		super.onCreate(savedInstanceState);

		/* Cuerpo de la actividad "ruta" */
		setContentView(R.layout.ruta);

		Log.d("CalculoRuta","llego al calculo de ruta");
		// Precondition: the intent carries both extras as Strings; DescripcionPOI and
		// InformacionPOI put them under exactly these keys.
		String longitudDestino = (String) getIntent().getExtras().get(
				"longitudDestino");
		String latitudDestino = (String) getIntent().getExtras().get(
				"latitudDestino");
		Log.d("longitudDestino", longitudDestino);
		Log.d("latitudDestino", latitudDestino);

		
		WebView texto = (WebView) findViewById(R.id.webview);
		
		/* CALCULO LATITUD Y LONGITUD ACTUAL */
		
		// Acquire a reference to the system Location Manager
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		//seleccion del proveedor de gps
		Criteria criteria = new Criteria();
		// An empty Criteria sets no requirements, and passing true limits the choice to enabled
		// providers.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		// With every provider off there is no best provider, and so no fix.
		Location loc = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);

		
		// Returning here leaves the WebView with nothing loaded.
		if (loc==null) {
			Log.e("CalculoRuta","La localizacion actual es nula. El proveedor de GPS podr\u00eda no estar operativo.");
			Toast.makeText(getBaseContext(), "No se conoce la posici\u00f3n actual: no se puede calcular la ruta.",
					Toast.LENGTH_LONG).show();
			return;
		}
        		
		Log.d("calculoposicion","finaliza el calculo de posicion");
		
		Log.d("INFORMACION", "Comienza el proceso de conexion ...");

		// The main thread may not use the network, so the route is fetched on another thread and the
		// toast and the page are handed back to the main one.
		new Thread(new Runnable() { public void run() {
		try {

			Log.d("INFORMACION", "Preparando conexion ...");
			// The base can be replaced through the system property guia.directions.base and
			// defaults to the public Maps host. The destination strings are inserted as given. For
			// example, a fix at 40.4,-3.7 gives origin=40.4,-3.7, and the walking mode and Spanish
			// language are fixed.
			URL searchAPI = new URL(
					System.getProperty("guia.directions.base", "https://maps.google.com") + "/maps/api/directions/json?origin="
							+ loc.getLatitude() + "," + loc.getLongitude()
							+ "&destination=" + latitudDestino + ","
							+ longitudDestino
							+ "&sensor=true&mode=walking&language=es");
			URLConnection urlCon = searchAPI.openConnection();
			Log.d("INFORMACION", "Conexion abierta ...");
			// An HTTP or connection failure throws here and goes to the catch below, so neither
			// toast nor page appears.
			InputStream in = urlCon.getInputStream();
			ByteArrayOutputStream store = new ByteArrayOutputStream();

			byte b[] = new byte[1024];
			int n = 0;
			// Reads 1 KB chunks until read returns -1 at the end of the stream. The bytes are decoded
			// once, below, so a character split across two chunks stays whole.
			while ((n = in.read(b)) > 0) {
				store.write(b, 0, n);
			}

			in.close();

			// This toast is posted once the download completes and before parsing, so it still
			// shows if parsing fails afterwards.
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(getBaseContext(), "Finalizado calculo de ruta",
					Toast.LENGTH_LONG).show();
			}});

			StringBuffer txt = new StringBuffer();
			// The two CSS classes are used below: cabecera for leg headers and the final block,
			// and paso for each step.
			txt.append("<html><head><style>div.paso {background-color: #95abb7;float:center;margin-top: 2px;margin-right: 4px;color: #ffffff;border-radius: 1em 4em 1em 4em;font-family: verdana;font-size: 11;text-align: left; border-radius: 5px;-moz-border-radius: 5px;}div.cabecera {background-color: #0e4b6a;float:center;margin-top: 2px;margin-right: 4px;color: #ffffff;border-radius: 1em 4em 1em 4em;font-family: arial;font-size: 13;text-align: left; border-radius: 5px;-moz-border-radius: 5px;}</style><body bg-color=\"#f2f3f5\">");
			Gson gson = new Gson();

			// The whole body is decoded as UTF-8 at once. Only the first route is used, and a
			// response with no routes throws at get(0), which the catch below logs.
			Ruta bean = gson.fromJson(store.toString("UTF-8"), Ruta.class);
			List<Legs> legs = bean.getRoutes().get(0).getLegs();

			// After the loop this holds the last leg's end address, which the closing block shows.
			// With no legs it stays null, and the concatenation then writes the text null.
			String stDest = null;
			for (int i = 0; i < legs.size(); i++) {
				Legs leg = legs.get(i);
				stDest = leg.getEnd_address();

				txt.append("<div class=\"cabecera\">");
				// Addresses and distance texts are HTML-escaped, while the step instructions below
				// are appended as they arrive, so their markup renders.
				txt.append("De: <br/><b><i>" + htmlTexto(leg.getStart_address())
						+ "</i></b><br/> a:<br/> <b><i>"
						+ htmlTexto(leg.getEnd_address()) + "</i></b><br/><br/>");

				txt.append("<hr/>");
				txt.append("<center><b>Distancia del recorrido:</b> "
						+ htmlTexto(leg.getDistance().getText()) + "</center><br/>");
				txt.append("</div>");

				List<Steps> pasos = leg.getSteps();
				for (int k = 0; k < pasos.size(); k++) {
					Steps step = pasos.get(k);
					txt.append("<div class=\"paso\">");
					txt.append("<p>");
					txt.append(htmlTexto(step.getDistance().getText()) + ", "
							+ htmlTexto(step.getDuration().getText()) + " "
							+ step.getHtml_instructions() + "<br/>");
					// The checks are case-sensitive and run in order, so only the first match
					// picks the image. An instruction containing both "derecha" and "izquierda"
					// gets the right arrow. "Continúa" matches "Cont" but "continúa" does not, and
					// a step matching none gets no image.
					if (step.getHtml_instructions().indexOf("derecha") != -1) {
						txt.append("<center><img src=\"file:///android_asset/right-arrow.png\" /></center>");
					} else if (step.getHtml_instructions().indexOf("izquierda") != -1) {
						txt.append("<center><img src=\"file:///android_asset/left-arrow.png\" /></center>");
					} else if (step.getHtml_instructions().indexOf("Cont") != -1
							|| step.getHtml_instructions().indexOf("recto") != -1) {
						txt.append("<center><img src=\"file:///android_asset/go-arrow.png\" /></center>");
					}

					txt.append("</p>");
					txt.append("</div>");
				}
			}
			txt.append("<div class=\"cabecera\">");
			txt.append("Ha llegado a su destino: <br/><br/>");
			txt.append("<b><i>" + htmlTexto(stDest) + "</i></b><br/>");
			txt.append("</div>");

			txt.append("<br/></body></html>");


			  runOnUiThread(new Runnable() { public void run() {
			  // The page is passed as a UTF-8 text/html string.
			  texto.loadDataWithBaseURL("fake://not/needed",
					  txt.toString(), "text/html", "utf-8", "");
			  }});

		} catch (Exception e) {
			// Any failure in the thread ends up here, so the only trace is this log entry.
			Log.e("TENGO ERRORES", e.toString());
		}
		}}).start();

		
	}

	/**
	 * Null is returned unchanged. Other text has its HTML special characters (<, >, &, quotes)
	 * escaped, so for example "A & B" becomes "A &amp; B".
	 */
	private static String htmlTexto(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
