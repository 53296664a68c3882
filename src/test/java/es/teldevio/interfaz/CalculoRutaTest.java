/*
 * Drives the route screen through the real menus: main screen, POI list, a POI's description, then
 * its route option. It then checks the HTML page the screen loads into its WebView. Each test
 * starts a local HTTP server on a free port and points the system property guia.directions.base at
 * it, so no request leaves the machine, and @After stops the server and clears the property. A GPS
 * position is set with MapaSituacionTest.fijar before the screen opens, except in the test that
 * checks the no-position message. The page arrives asynchronously, so pagina polls for it.
 */
package es.teldevio.interfaz;

import static es.teldevio.interfaz.MapaSituacionTest.fijar;
import static es.teldevio.interfaz.POIScreensTest.abrir;
import static es.teldevio.interfaz.POIScreensTest.elegir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/** "Llegar" from a POI's description, against the directions stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CalculoRutaTest {

	private HttpServer servicio;
	private Menus menus;

	@Before
	public void arrancar() throws Exception {
		// Port 0 lets the system choose a free port, and the real port is read back from the
		// server's address.
		servicio = DirectionsStandIn.start(0);
		System.setProperty("guia.directions.base", "http://127.0.0.1:" + servicio.getAddress().getPort());
		// Menus is built after the property is set, and every route screen is opened from it.
		menus = Robolectric.buildActivity(Menus.class).setup().get();
	}

	@After
	public void parar() {
		servicio.stop(0);
		// Clearing the property means no later test sees this stopped port.
		System.clearProperty("guia.directions.base");
	}

	/** The route screen that "Llegar" in the description of the POI at that list position opens. */
	private CalculoRuta abrirRuta(int posicion) {
		// Each abrir pops the activity that the previous step started, so these steps must run in
		// this order.
		elegir(menus, R.id.MnuOpc4);
		ListadoPOIs listado = abrir(menus, ListadoPOIs.class);
		((ListView) listado.findViewById(R.id.settings)).performItemClick(null, posicion, posicion);
		DescripcionPOI descripcion = abrir(listado, DescripcionPOI.class);
		elegir(descripcion, R.id.desc_llegar);
		return abrir(descripcion, CalculoRuta.class);
	}

	/** The page that the screen shows once its thread has fetched the route, or null. */
	private static String pagina(CalculoRuta ruta) throws InterruptedException {
		ShadowWebView web = shadowOf((WebView) ruta.findViewById(R.id.webview));
		// Polls up to 500 rounds of 10 ms, about 5 s in all. Each round idles the main looper so
		// that a result posted from the background thread gets run, and the loop stops as soon as
		// a page is loaded.
		for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data;
	}

	/** The route page for the POI at that list position, ending at its coordinates. */
	private String ruta(int posicion) throws InterruptedException {
		CalculoRuta ruta = abrirRuta(posicion);
		// Locale.ROOT keeps a dot as the decimal separator and six decimals. For example, the
		// Prado's 40.413780 and -3.692127 give "40.413780,-3.692127", which the arrival line must
		// show.
		String destino = String.format(Locale.ROOT, "%.6f,%.6f",
				Double.parseDouble(ruta.getIntent().getStringExtra("latitudDestino")),
				Double.parseDouble(ruta.getIntent().getStringExtra("longitudDestino")));
		String html = pagina(ruta);
		assertTrue(html.contains("Ha llegado a su destino: <br/><br/><b><i>" + destino));
		return html;
	}

	@Test
	public void routeFromTheFixShowsLegStepsArrowsAndArrival() throws Exception {
		// This location becomes the origin and is printed with six decimals in the "De:" line.
		fijar(40.416800, -3.703800);

		// Museo Sorolla lies north-east: straight on north, then right.
		String html = ruta(3);
		assertTrue(html.contains("De: <br/><b><i>40.416800,-3.703800</i></b>"));
		// Distances use a decimal comma, as in "1,2 km", and steps shorter than a kilometre are
		// given in metres.
		assertTrue(Pattern.compile("Distancia del recorrido:</b> \\d+,\\d km").matcher(html).find());
		assertTrue(Pattern.compile("<p>\\d+,\\d km, \\d+ min Continúa recto hacia el <b>norte</b><br/>"
				+ "<center><img src=\"file:///android_asset/go-arrow.png\" />").matcher(html).find());
		assertTrue(Pattern.compile("<p>\\d+ m, \\d+ min Gira a la <b>derecha</b> hacia el <b>este</b><br/>"
				+ "<center><img src=\"file:///android_asset/right-arrow.png\" />").matcher(html).find());
		// Only the arrows for turns actually taken appear, and this route has no left turn.
		assertFalse(html.contains("left-arrow"));

		// The Prado lies south-east: straight on south, then left.
		html = ruta(0);
		assertTrue(html.contains("hacia el <b>sur</b><br/><center><img src=\"file:///android_asset/go-arrow.png\""));
		assertTrue(html.contains("Gira a la <b>izquierda</b> hacia el <b>este</b><br/>"
				+ "<center><img src=\"file:///android_asset/left-arrow.png\""));
		assertFalse(html.contains("right-arrow"));
	}

	@Test
	public void withoutAFixTheRouteScreenSaysSo() {
		CalculoRuta ruta = abrirRuta(0);
		// Without any location the screen only shows a toast and loads no page.
		assertEquals("No se conoce la posición actual: no se puede calcular la ruta.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf((WebView) ruta.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
	}

	/**
	 * A service that holds its answer until the test lets it go, and whose destination's name, in
	 * two-byte characters, runs across several 1 KB chunks, one run at an odd byte offset.
	 */
	@Test
	public void routeIsFetchedOffTheMainThreadAndItsTextDecodedWhole() throws Exception {
		// Each ñ is two bytes in UTF-8, so each run is 3000 bytes. The single "a" shifts the
		// second run by one byte relative to the first, so one run starts at an odd offset and a
		// 1024-byte boundary inside it cuts an ñ in half.
		String calle = "Calle de la Peña " + "ñ".repeat(1500) + "a" + "ñ".repeat(1500);
		byte[] respuesta = ("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"start_address\":\"Sol\","
				+ "\"end_address\":\"" + calle + "\",\"distance\":{\"text\":\"1 km\"},\"steps\":[]}]}]}")
				.getBytes(StandardCharsets.UTF_8);
		CountDownLatch soltar = new CountDownLatch(1);
		AtomicBoolean soltadaATiempo = new AtomicBoolean();
		HttpServer lento = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lento.createContext("/", intercambio -> {
			try {
				// The handler waits up to 3 s for the latch. It records true only if the test
				// released the latch in time, and the test cannot do that while the request is
				// blocking the main thread.
				soltadaATiempo.set(soltar.await(3, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Sending the exact length gives the response a fixed-length body.
			intercambio.sendResponseHeaders(200, respuesta.length);
			intercambio.getResponseBody().write(respuesta);
			intercambio.close();
		});
		lento.start();
		// This overrides the property set in @Before, so the screen reaches the held server
		// instead.
		System.setProperty("guia.directions.base", "http://127.0.0.1:" + lento.getAddress().getPort());
		fijar(40.416800, -3.703800);
		try {
			CalculoRuta ruta = abrirRuta(0);
			// The latch is released only after abrirRuta has returned, so opening the screen must
			// not have waited on the fetch.
			soltar.countDown();
			String html = pagina(ruta);
			assertTrue(soltadaATiempo.get());
			assertTrue(html.contains("Ha llegado a su destino: <br/><br/><b><i>" + calle + "</i>"));
		} finally {
			// This server is stopped here because @After only stops the one it started.
			lento.stop(0);
		}
	}
}
