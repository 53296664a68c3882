/*
 * Opens the map screen from the main menu with a GPS position already set, then inspects its
 * MapView: the centre, the zoom, the overlay layers and the dialogs that tapping a marker raises.
 * GeocoderDeMadrid replaces Robolectric's Geocoder so that the street text is predictable. fijar
 * is shared with CalculoRutaTest and POIUsuarioTest, which set their positions with it. After a
 * dialog button is pressed and the main looper idled, the started activity is read with
 * getNextStartedActivity, which hands out each intent only once.
 */
package es.teldevio.interfaz;

import static es.teldevio.interfaz.POIScreensTest.abrir;
import static es.teldevio.interfaz.POIScreensTest.elegir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.POIAdapter;
import es.teldevio.maps.overlay.PlacesItemizedOverlay;
import es.teldevio.maps.overlay.PlacesOverlay;
import es.teldevio.maps.overlay.UserItemizedOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/** The map from the main screen's menu, its markers and their previews. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapaSituacionTest.GeocoderDeMadrid.class)
public class MapaSituacionTest {

	/** The host's address look-up: the street of any point it is asked for. */
	@Implements(Geocoder.class)
	public static class GeocoderDeMadrid {
		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int max) {
			Address direccion = new Address(new Locale("es", "ES"));
			direccion.setAddressLine(0, "Calle de Alcalá, " + Math.round(latitud * 1000));
			direccion.setAddressLine(1, "28014 Madrid");
			return Collections.singletonList(direccion);
		}
	}

	private Menus menus;

	@Before
	public void abrirMenus() {
		menus = Robolectric.buildActivity(Menus.class).setup().get();
		// Every test here starts from this location, set after Menus exists.
		fijar(40.416800, -3.703800);
	}

	static void fijar(double latitud, double longitud) {
		// The timestamp is set to now. simulateLocation delivers the location to GPS listeners,
		// and idling the main looper runs whatever they post.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitud);
		fix.setLongitude(longitud);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MapaSituacion abrirMapa() {
		elegir(menus, R.id.MnuOpc1);
		return abrir(menus, MapaSituacion.class);
	}

	private static AlertDialog tocar(Overlay capa, int marcador, MapView mapa) {
		// onTap is given the marker's own point so the hit test lands on it. The layer must be an
		// ItemizedOverlay and must report the tap as handled, and the dialog it shows is the
		// latest one.
		assertTrue(capa.onTap(((ItemizedOverlay<?>) capa).getItem(marcador).getPoint(), mapa));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void pulsar(AlertDialog dialogo, int boton) {
		// Idling lets any activity start or dismissal posted by the click run before the test
		// checks it.
		dialogo.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The guide's database files that the process holds open. */
	private static long basesAbiertas() throws IOException {
		Path guia = RuntimeEnvironment.getApplication().getDatabasePath("guia").toPath();
		// Lists the process's open descriptors under /proc/self/fd, a Linux path, and counts those
		// whose link points at the guide database. A descriptor that closes mid-listing fails to
		// read and counts as not matching.
		try (Stream<Path> descriptores = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptores.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(guia);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void mapIsCentredOnTheFixWithOneLayerPerTypeAndTheUserLast() throws IOException {
		long abiertas = basesAbiertas();
		MapaSituacion mapa = abrirMapa();
		MapView mapView = (MapView) mapa.findViewById(R.id.mapview);
		// Opening the map must leave no extra handle open on the database.
		assertEquals(abiertas, basesAbiertas());
		LocationManager lm = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
		// The map must register for GPS updates exactly once.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// GeoPoint takes microdegrees, so 40.416800 × 1E6 gives 40416800, the location set in
		// @Before.
		assertEquals(new GeoPoint(40416800, -3703800), mapView.getMapCenter());
		assertEquals(17, mapView.getZoomLevel());
		List<Overlay> capas = mapView.getOverlays();
		// There are two POI-type layers plus the user's position layer last, and their 4 and 5
		// markers add up to the nine guide points.
		assertEquals(3, capas.size());
		assertEquals(4, ((PlacesItemizedOverlay) capas.get(0)).size());
		assertEquals(5, ((PlacesItemizedOverlay) capas.get(1)).size());
		AlertDialog posicion = tocar(capas.get(2), 0, mapView);
		assertEquals("Su posicion:", shadowOf(posicion).getTitle());
		// The geocoder's two lines are joined by a comma, and 40.4168 × 1000 rounds to 40417.
		assertEquals("Calle de Alcalá, 40417,28014 Madrid", shadowOf(posicion).getMessage());

		fijar(40.419361, -3.693083);
		// The expected centre is built by casting degrees × 1E6 to int, which truncates toward
		// zero.
		assertEquals(new GeoPoint((int) (40.419361 * 1E6), (int) (-3.693083 * 1E6)), mapView.getMapCenter());
		// A new location moves the centre but the map still has three layers, because the user's
		// layer is replaced rather than stacked.
		assertEquals(3, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(2) instanceof UserItemizedOverlay);

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Disabling and then re-enabling GPS each show a toast once the looper has run.
		assertEquals("GPS Desactivado", ShadowToast.getTextOfLatestToast());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS Activado", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void museumMarkerPreviewLeadsToInfoAndRoute() {
		MapaSituacion mapa = abrirMapa();
		MapView mapView = (MapView) mapa.findViewById(R.id.mapview);
		// Layer 0 holds the museums, and its marker 0 is the Prado, id "1".
		Overlay museos = mapView.getOverlays().get(0);

		AlertDialog previa = tocar(museos, 0, mapView);
		assertEquals("Museo del Prado", shadowOf(previa).getTitle());
		assertEquals("Pinacoteca nacional con la mejor colección de pintura española.",
				((TextView) previa.findViewById(R.id.text)).getText().toString());
		ImageView imagen = (ImageView) previa.findViewById(R.id.image);
		assertEquals(R.drawable.pre_elprado, shadowOf(imagen.getDrawable()).getCreatedFromResId());
		// Neutral opens the description, positive opens the route, and negative only dismisses the
		// dialog.
		pulsar(previa, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("1", abrir(mapa, DescripcionPOI.class).getIntent().getStringExtra("id"));

		pulsar(tocar(museos, 0, mapView), DialogInterface.BUTTON_POSITIVE);
		// getNextStartedActivity pops the intent, so each check sees only what the last button
		// started.
		Intent ruta = shadowOf(mapa).getNextStartedActivity();
		assertEquals(CalculoRuta.class.getName(), ruta.getComponent().getClassName());
		assertEquals(40.413780, Double.parseDouble(ruta.getStringExtra("latitudDestino")), 1e-4);
		assertEquals(-3.692127, Double.parseDouble(ruta.getStringExtra("longitudDestino")), 1e-4);

		previa = tocar(museos, 0, mapView);
		pulsar(previa, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(previa.isShowing());
		assertEquals(null, shadowOf(mapa).getNextStartedActivity());

		// An overlay built with its marker alone shows the same preview.
		PlacesItemizedOverlay soloMarcador = new PlacesItemizedOverlay(mapa.getResources().getDrawable(R.drawable.museo));
		POI prado = new POIAdapter(mapa).getPOI("1");
		soloMarcador.addOverlay(new PlacesOverlay(new GeoPoint(40413780, -3692127), "1", prado.getNombre(), prado));
		assertEquals("Museo del Prado", shadowOf(tocar(soloMarcador, 0, mapView)).getTitle());
	}

	@Test
	public void userPointPreviewShowsItsPhotoAndItsScreensOpen() throws Exception {
		// The photo is written to the FOTOGRAFIA folder under casa.jpg, the same name the row
		// stores, and the preview reads it from there.
		FileOutputStream out = new FileOutputStream(Menus.hResourcePath.get(Menus.FOTOGRAFIA) + "/casa.jpg");
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Type "4" marks a user point, which the map puts in a layer of its own.
		new POIAdapter(menus).insert("Mi casa", "-3.70", "40.42", "casa.jpg", "Donde vivo", "Donde vivo", "4", "", "");

		MapaSituacion mapa = abrirMapa();
		MapView mapView = (MapView) mapa.findViewById(R.id.mapview);
		// The user-point layer makes four layers and sits at index 2, so the position layer is
		// still last.
		assertEquals(4, mapView.getOverlays().size());
		AlertDialog previa = tocar(mapView.getOverlays().get(2), 0, mapView);
		assertEquals("Mi casa", shadowOf(previa).getTitle());
		ImageView foto = (ImageView) previa.findViewById(R.id.image);
		// Width 30 here and height 20 below match the 30x20 JPEG, so both screens decoded the file
		// written above.
		assertEquals(30, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());

		pulsar(previa, DialogInterface.BUTTON_NEUTRAL);
		DescripcionPOI descripcion = abrir(mapa, DescripcionPOI.class);
		ImageView cabecera = (ImageView) descripcion.findViewById(R.id.icon);
		assertEquals(20, ((BitmapDrawable) cabecera.getDrawable()).getBitmap().getHeight());
		elegir(descripcion, R.id.desc_info);
		InformacionPOI info = abrir(descripcion, InformacionPOI.class);
		assertEquals("Mi casa", ((TextView) info.findViewById(R.id.titulo)).getText().toString());
	}
}
