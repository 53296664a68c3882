package es.teldevio.interfaz;

import static es.teldevio.interfaz.MapaSituacionTest.fijar;
import static es.teldevio.interfaz.POIScreensTest.abrir;
import static es.teldevio.interfaz.POIScreensTest.elegir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import directions.DirectionsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;
import java.util.regex.Pattern;

/** Job 7: "Llegar" from a POI's description, against the directions stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CalculoRutaTest {

	private HttpServer servicio;
	private Menus menus;

	@Before
	public void arrancar() throws Exception {
		servicio = DirectionsStandIn.start(0);
		System.setProperty("guia.directions.base", "http://127.0.0.1:" + servicio.getAddress().getPort());
		menus = Robolectric.buildActivity(Menus.class).setup().get();
	}

	@After
	public void parar() {
		servicio.stop(0);
		System.clearProperty("guia.directions.base");
	}

	/** The route page that "Llegar" in the description of the POI at that list position shows. */
	private String ruta(int posicion) {
		elegir(menus, R.id.MnuOpc4);
		ListadoPOIs listado = abrir(menus, ListadoPOIs.class);
		((ListView) listado.findViewById(R.id.settings)).performItemClick(null, posicion, posicion);
		DescripcionPOI descripcion = abrir(listado, DescripcionPOI.class);
		elegir(descripcion, R.id.desc_llegar);
		CalculoRuta ruta = abrir(descripcion, CalculoRuta.class);
		String destino = String.format(Locale.ROOT, "%.6f,%.6f",
				Double.parseDouble(ruta.getIntent().getStringExtra("latitudDestino")),
				Double.parseDouble(ruta.getIntent().getStringExtra("longitudDestino")));
		ShadowWebView.LoadDataWithBaseURL pagina =
				shadowOf((WebView) ruta.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		if (pagina == null) {
			return null;
		}
		assertTrue(pagina.data.contains("Ha llegado a su destino: <br/><br/><b><i>" + destino));
		return pagina.data;
	}

	@Test
	public void routeFromTheFixShowsLegStepsArrowsAndArrival() {
		fijar(40.416800, -3.703800);

		// Museo Sorolla lies north-east: straight on north, then right.
		String html = ruta(3);
		assertTrue(html.contains("De: <br/><b><i>40.416800,-3.703800</i></b>"));
		assertTrue(Pattern.compile("Distancia del recorrido:</b> \\d+,\\d km").matcher(html).find());
		assertTrue(Pattern.compile("<p>\\d+,\\d km, \\d+ min Continúa recto hacia el <b>norte</b><br/>"
				+ "<center><img src=\"file:///android_asset/go-arrow.png\" />").matcher(html).find());
		assertTrue(Pattern.compile("<p>\\d+ m, \\d+ min Gira a la <b>derecha</b> hacia el <b>este</b><br/>"
				+ "<center><img src=\"file:///android_asset/right-arrow.png\" />").matcher(html).find());
		assertFalse(html.contains("left-arrow"));

		// The Prado lies south-east: straight on south, then left.
		html = ruta(0);
		assertTrue(html.contains("hacia el <b>sur</b><br/><center><img src=\"file:///android_asset/go-arrow.png\""));
		assertTrue(html.contains("Gira a la <b>izquierda</b> hacia el <b>este</b><br/>"
				+ "<center><img src=\"file:///android_asset/left-arrow.png\""));
		assertFalse(html.contains("right-arrow"));
	}

	@Test
	public void withoutAFixTheRouteScreenOpensEmpty() {
		assertEquals(null, ruta(0));
	}
}
