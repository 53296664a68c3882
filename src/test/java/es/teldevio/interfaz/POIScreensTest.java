/*
 * Walks through the POI screens as a user would: main menu, list, description, then information,
 * gallery or route. Each screen is built from the intent the previous one started. abrir, elegir
 * and texto are package helpers that the other screen tests reuse. The seed data gives nine guide
 * points with ids 1 to 9 in the XML's order, and the list, description and seed checks all rely on
 * that order.
 */
package es.teldevio.interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.teldevio.beans.POI;
import es.teldevio.db.adapters.ImageAdapter;
import es.teldevio.db.adapters.POIAdapter;
import es.teldevio.util.XMLReaderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.Vector;

/**
 * The POI list, description, information and gallery screens, opened as a user opens them, after
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class POIScreensTest {

	private Menus menus;

	@Before
	public void abrirMenus() {
		menus = Robolectric.buildActivity(Menus.class).setup().get();
	}

	/** Builds and shows the activity that the given one started last. */
	static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
		// getNextStartedActivity removes the intent from the queue, so a started screen can be
		// opened only once. A wrong class fails here, before the screen is built.
		Intent intento = shadowOf(desde).getNextStartedActivity();
		assertEquals(clase.getName(), intento.getComponent().getClassName());
		// setup runs create, start and resume with that intent, so the screen reads its extras as
		// it would on a device.
		return Robolectric.buildActivity(clase, intento).setup().get();
	}

	static void elegir(Activity actividad, int opcion) {
		// The options menu is created afresh into a RoboMenu each time, so its items exist before
		// the click.
		actividad.onCreateOptionsMenu(new RoboMenu(actividad));
		shadowOf(actividad).clickMenuItem(opcion);
	}

	static String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	private DescripcionPOI descripcion(int posicion) {
		elegir(menus, R.id.MnuOpc4);
		ListadoPOIs listado = abrir(menus, ListadoPOIs.class);
		ListView lista = (ListView) listado.findViewById(R.id.settings);
		// With a null view, performItemClick passes the position as both the position and the id.
		lista.performItemClick(null, posicion, posicion);
		return abrir(listado, DescripcionPOI.class);
	}

	private InformacionPOI informacion(int posicion) {
		DescripcionPOI descripcion = descripcion(posicion);
		elegir(descripcion, R.id.desc_info);
		return abrir(descripcion, InformacionPOI.class);
	}

	@Test
	public void listShowsEveryGuidePOIAndATapOpensItsDescription() {
		// A user point of type "4" is added first to show that the list leaves it out: the count
		// stays at 9.
		new POIAdapter(menus).insert("Mi casa", "-3.7", "40.4", "foto.jpg", "b", "l", "4", "", "");
		elegir(menus, R.id.MnuOpc4);
		ListadoPOIs listado = abrir(menus, ListadoPOIs.class);

		ListView lista = (ListView) listado.findViewById(R.id.settings);
		assertEquals(9, lista.getAdapter().getCount());
		assertEquals("Museo del Prado", lista.getAdapter().getItem(0));
		assertEquals("Puerta del Sol", lista.getAdapter().getItem(8));
		// The fifth row opens id "5", because ids follow the list order of the seeded points.
		lista.performItemClick(null, 4, 4);
		Intent intento = shadowOf(listado).getNextStartedActivity();
		assertEquals(DescripcionPOI.class.getName(), intento.getComponent().getClassName());
		assertEquals("5", intento.getStringExtra("id"));
	}

	@Test
	public void descriptionShowsThePOIAndLeadsToRouteGalleryAndInfo() {
		DescripcionPOI descripcion = descripcion(1);

		assertEquals("Museo Reina Sofía", texto(descripcion, R.id.titulo));
		assertTrue(texto(descripcion, R.id.cuerpo).contains("Guernica"));
		ImageView cabecera = (ImageView) descripcion.findViewById(R.id.icon);
		assertEquals(R.drawable.pre_reina_sofia, shadowOf(cabecera.getDrawable()).getCreatedFromResId());

		// Tapping the header image starts the route to the POI, with its coordinates as String
		// extras.
		cabecera.performClick();
		Intent ruta = shadowOf(descripcion).getNextStartedActivity();
		assertEquals(CalculoRuta.class.getName(), ruta.getComponent().getClassName());
		assertEquals(40.408029, Double.parseDouble(ruta.getStringExtra("latitudDestino")), 1e-4);
		assertEquals(-3.694582, Double.parseDouble(ruta.getStringExtra("longitudDestino")), 1e-4);

		elegir(descripcion, R.id.desc_galeria);
		// The gallery intent is only read, not opened, and the description passes on its own id.
		assertEquals("2", shadowOf(descripcion).getNextStartedActivity().getStringExtra("id"));
		elegir(descripcion, R.id.desc_info);
		assertEquals("2", abrir(descripcion, InformacionPOI.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void informationShowsPriceWithEuroOrNoAplicaAndTheHours() {
		InformacionPOI info = informacion(0);
		assertEquals("Museo del Prado", texto(info, R.id.titulo));
		// The price is followed by the euro sign, and a POI without a price reads "No Aplica"
		// followed by a newline.
		assertTrue(texto(info, R.id.cuerpo).contains("Precio: 15 €"));
		assertTrue(texto(info, R.id.cuerpo).contains("Horario de apertura: Lunes a sábado de 10:00 a 20:00"));

		info = informacion(4);
		assertTrue(texto(info, R.id.cuerpo).contains("Precio: No Aplica\n"));

		// Its own info item opens nothing; gallery and route go on from here.
		elegir(info, R.id.desc_info);
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		elegir(info, R.id.desc_llegar);
		// Position 4's destination latitude is 40.419361, the value MapaSituacionTest uses as its
		// second location.
		assertEquals(40.419361, Double.parseDouble(
				shadowOf(info).getNextStartedActivity().getStringExtra("latitudDestino")), 1e-4);
		elegir(info, R.id.desc_galeria);
		assertEquals("5", abrir(info, Galeria.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void galleryShowsThePOIPicturesAndTheChosenOneLarge() {
		DescripcionPOI prado = descripcion(0);
		elegir(prado, R.id.desc_galeria);
		Galeria galeria = abrir(prado, Galeria.class);

		Gallery obras = (Gallery) galeria.findViewById(R.id.galeriaobras);
		// The Prado has seven gallery images, and getView on position 1 builds one thumbnail
		// directly.
		assertEquals(7, obras.getAdapter().getCount());
		ImageView miniatura = (ImageView) obras.getAdapter().getView(1, null, obras);
		assertEquals(R.drawable.hilanderas_velazquez_b, shadowOf(miniatura.getDrawable()).getCreatedFromResId());
		assertNotEquals(null, miniatura.getBackground());

		// Selecting position 2 and idling the looper fires onItemSelected, which shows that image
		// large.
		obras.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView grande = (ImageView) galeria.findViewById(R.id.ImageView01);
		assertEquals(R.drawable.rendicionbreda_velazquez_b, shadowOf(grande.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void seedStoresEveryPOIOfTheXmlWithItsIdAndGallery() {
		// Parses the seed XML directly and compares it with the stored rows, so ids 1 to 9 follow
		// the XML order.
		Vector<POI> leidos = new XMLReaderHelper(RuntimeEnvironment.getApplication().getResources()
				.getXml(R.xml.lista_pois)).getPOIs();
		assertEquals(9, leidos.size());
		POI sol = leidos.get(8);
		// Coordinates, type and price are kept as the XML's strings, for example "-3.703790" with
		// its trailing zero.
		assertEquals(Arrays.asList("Puerta del Sol", "40.416775", "-3.703790", "2", "No Aplica", "pre_sol"),
				Arrays.asList(sol.getNombre(), sol.getLatitud(), sol.getLongitud(), sol.getTipoPOI(),
						sol.getPrecio(), sol.getImagen()));

		for (int i = 0; i < leidos.size(); i++) {
			String id = String.valueOf(i + 1);
			POI guardado = new POIAdapter(menus).getPOI(id);
			assertEquals(leidos.get(i).getNombre(), guardado.getNombre());
			assertEquals(leidos.get(i).getDesc_larga(), guardado.getDesc_larga());
			// The gallery names stored for each id must equal the XML's list, order included.
			assertEquals(leidos.get(i).getImagenesGaleria(), new ImageAdapter(menus).getGalleryImages(id));
		}
	}
}
