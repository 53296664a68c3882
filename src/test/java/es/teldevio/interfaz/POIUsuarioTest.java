/*
 * Exercises the user-points screen: taking or picking a photo, saving a point at the current
 * location, recalling a saved point by name, deleting it with its photo, and refusing a save when
 * something is missing. Every test sets a location of 40.42, -3.70 before opening the screen, and
 * saved rows are read back through POIAdapter.getAllUserPOIs, newest last. Photo results are fed
 * in with receiveResult on the intent the screen started, so no camera or gallery app is needed.
 * The decoder shadow lets a saved photo be read back on recent SDKs.
 */
package es.teldevio.interfaz;

import static es.teldevio.interfaz.MapaSituacionTest.fijar;
import static es.teldevio.interfaz.POIScreensTest.abrir;
import static es.teldevio.interfaz.POIScreensTest.elegir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.POIAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/** The user's own points, from the main screen's menu, with a fix set. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = POIUsuarioTest.DecodificadorDeFicheros.class)
public class POIUsuarioTest {

	/**
	 * The host's image decoder, which the media store uses to read the saved photo: Robolectric's
	 * legacy one lacks the file form that SDK 31 and later call, so the file is read as a stream.
	 */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class DecodificadorDeFicheros extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animacion,
				ImageDecoder.Source source) {
			// Reads the whole file through the stream entry point, using a 16384-byte buffer.
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16384], source);
		}
	}

	private Menus menus;

	@Before
	public void abrirMenus() {
		menus = Robolectric.buildActivity(Menus.class).setup().get();
		// Saved points must carry these coordinates.
		fijar(40.420000, -3.700000);
	}

	private POIUsuario misPuntos() {
		elegir(menus, R.id.MnuOpc2);
		return abrir(menus, POIUsuario.class);
	}

	private static void escribir(Activity a, String nombre, String descripcion) {
		((TextView) a.findViewById(R.id.poi_usuario_nombre_auto)).setText(nombre);
		((TextView) a.findViewById(R.id.poi_usuario_desc)).setText(descripcion);
	}

	private static Bitmap preview(Activity a) {
		// The preview ImageView must hold a BitmapDrawable, or this cast fails.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.poi_previsualizar)).getDrawable()).getBitmap();
	}

	private static File foto(POI poi) {
		// Photos are stored in the FOTOGRAFIA folder under the name kept in the row.
		return new File(Menus.hResourcePath.get(Menus.FOTOGRAFIA), poi.getImagen());
	}

	/** Takes a 40x30 photo with the camera (its small "data" bitmap) and saves the point. */
	private POI guardarConCamara(POIUsuario puntos, String nombre) {
		elegir(puntos, R.id.usuario_poi_camara);
		Intent camara = shadowOf(puntos).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		// The small "data" bitmap arrives as the camera's result. The preview shows it 30 wide,
		// with the width and height of the 40x30 bitmap swapped.
		shadowOf(puntos).receiveResult(camara, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(30, preview(puntos).getWidth());
		escribir(puntos, nombre, "Vista de " + nombre);
		elegir(puntos, R.id.usuario_poi_guardar);
		assertEquals("El punto ha sido guardado", ShadowToast.getTextOfLatestToast());
		List<POI> guardados = new POIAdapter(menus).getAllUserPOIs();
		// The last user row is taken to be the one just saved.
		return guardados.get(guardados.size() - 1);
	}

	@Test
	public void savedPointsKeepTheFixAndTheirPhotosAndAreOffered() throws Exception {
		POIUsuario puntos = misPuntos();
		POI terraza = guardarConCamara(puntos, "Terraza");

		elegir(puntos, R.id.usuario_poi_galeria);
		Intent galeria = shadowOf(puntos).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// The pick targets external images, and the chosen URI is served by the content resolver
		// from an in-memory PNG.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.getData());
		Uri elegida = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(puntos.getContentResolver()).registerInputStream(elegida, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(puntos).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));
		// A gallery pick keeps its orientation, so a 50x20 picture shows 50 wide.
		assertEquals(50, preview(puntos).getWidth());
		escribir(puntos, "Mirador", "Vista de Mirador");
		elegir(puntos, R.id.usuario_poi_guardar);

		List<POI> guardados = new POIAdapter(menus).getAllUserPOIs();
		// Both points are stored, in the order they were saved.
		assertEquals(2, guardados.size());
		POI mirador = guardados.get(1);
		assertEquals("Terraza", terraza.getNombre());
		assertEquals("Mirador", mirador.getNombre());
		assertEquals("Vista de Mirador", mirador.getDesc_breve());
		for (POI p : guardados) {
			assertEquals("4", p.getTipoPOI());
			assertEquals(40.42, Double.parseDouble(p.getLatitud()), 1e-6);
			assertEquals(-3.70, Double.parseDouble(p.getLongitud()), 1e-6);
			// Each photo file exists and the two names differ, so the second save did not
			// overwrite the first.
			assertTrue(foto(p).isFile());
		}
		assertNotEquals(terraza.getImagen(), mirador.getImagen());
		AutoCompleteTextView nombre = (AutoCompleteTextView) puntos.findViewById(R.id.poi_usuario_nombre_auto);
		// The name field offers the two saved names, in save order.
		assertEquals(2, nombre.getAdapter().getCount());
		assertEquals("Mirador", nombre.getAdapter().getItem(1));

		// A camera that writes the photo to the file it is given and returns no "data" extra.
		elegir(puntos, R.id.usuario_poi_camara);
		Intent camara = shadowOf(puntos).getNextStartedActivity();
		// The file path comes from EXTRA_OUTPUT, and the screen reads the photo back from it when
		// no "data" extra arrives.
		FileOutputStream fichero = new FileOutputStream(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(60, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fichero);
		fichero.close();
		shadowOf(puntos).receiveResult(camara, Activity.RESULT_OK, new Intent());
		// A 60x10 photo shows 10 wide, swapped just like the camera's small bitmap.
		assertEquals(10, preview(puntos).getWidth());

		// A point saved with a long description of its own keeps it.
		POI azotea = new POI();
		azotea.setNombre("Azotea");
		azotea.setDesc_breve("Breve");
		azotea.setDesc_larga("Larga");
		azotea.setTipoPOI("4");
		new POIAdapter(menus).insertUserPOI(azotea);
		// insertUserPOI keeps a long description it is given. Index 2 is the third user point.
		assertEquals("Larga", new POIAdapter(menus).getAllUserPOIs().get(2).getDesc_larga());
	}

	@Test
	public void typingASavedNameShowsItAndDeleteRemovesRowAndPhoto() {
		// The point is saved from one screen, then a fresh screen is opened for the lookup.
		POI terraza = guardarConCamara(misPuntos(), "Terraza");

		POIUsuario puntos = misPuntos();
		TextView nombre = (TextView) puntos.findViewById(R.id.poi_usuario_nombre_auto);
		TextView descripcion = (TextView) puntos.findViewById(R.id.poi_usuario_desc);
		nombre.requestFocus();
		nombre.setText("Terraza");
		// Moving focus off the name fills in the description and photo of the saved point with
		// that name.
		descripcion.requestFocus();
		assertEquals("Vista de Terraza", descripcion.getText().toString());
		assertEquals(30, preview(puntos).getWidth());

		// Changed with no focus change since, the name no longer names the point.
		nombre.requestFocus();
		nombre.setText("Terrazas");
		elegir(puntos, R.id.usuario_poi_borrar);
		// Delete matches the name as typed, so "Terrazas" finds nothing and the row stays.
		assertEquals("Introduzca el nombre del punto a borrar en Nombre del Punto", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new POIAdapter(menus).getAllUserPOIs().size());

		// Set back without a focus change, the name matches exactly again, and delete removes both
		// the row and its photo file.
		nombre.setText("Terraza");
		elegir(puntos, R.id.usuario_poi_borrar);
		assertEquals("El punto ha sido borrado", ShadowToast.getTextOfLatestToast());
		assertTrue(new POIAdapter(menus).getAllUserPOIs().isEmpty());
		assertFalse(foto(terraza).exists());
	}

	@Test
	public void saveRefusesAMissingNameDescriptionPhotoOrPosition() {
		POIUsuario puntos = misPuntos();
		// The cases follow the order of the screen's checks: empty name, then empty description,
		// then no photo. Each toast reports the first rule that fails.
		String[][] casos = { { "", "Vista" }, { "Terraza", "" }, { "Terraza", "Vista" } };
		String[] avisos = { "Debe introducir un nombre para el punto.",
				"Debe introducir una descripcion para el punto.",
				"Debe hacer una fotografia al punto o seleccionar desde la galeria." };
		for (int i = 0; i < casos.length; i++) {
			escribir(puntos, casos[i][0], casos[i][1]);
			elegir(puntos, R.id.usuario_poi_guardar);
			assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
		}
		// A cancelled gallery pick leaves no photo either.
		elegir(puntos, R.id.usuario_poi_galeria);
		// A RESULT_CANCELED result with null data must leave no photo set.
		shadowOf(puntos).receiveResult(shadowOf(puntos).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		elegir(puntos, R.id.usuario_poi_guardar);
		assertEquals(avisos[2], ShadowToast.getTextOfLatestToast());

		// With a photo but every location provider off, there is no position to save.
		elegir(puntos, R.id.usuario_poi_camara);
		shadowOf(puntos).receiveResult(shadowOf(puntos).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// With location switched off, the save is refused even though a location was simulated in
		// @Before.
		shadowOf((LocationManager) puntos.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		elegir(puntos, R.id.usuario_poi_guardar);
		assertEquals("No se conoce la posición actual: no se puede guardar el punto.", ShadowToast.getTextOfLatestToast());
		// None of the refused saves wrote a row.
		assertTrue(new POIAdapter(menus).getAllUserPOIs().isEmpty());
	}
}
