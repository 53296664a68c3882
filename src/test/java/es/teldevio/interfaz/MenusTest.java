/*
 * Checks the main screen on its own: its logo, the folders it creates, its name-to-drawable map,
 * and that each menu option starts its screen. It also checks that the help screen fills in its
 * icons and texts.
 */
package es.teldevio.interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@Test
	public void mainScreenShowsLogoMakesFoldersAndOpensEachMenuScreen() {
		Menus menus = Robolectric.buildActivity(Menus.class).setup().get();

		ImageView logo = (ImageView) menus.findViewById(R.id.logotipo);
		assertEquals(R.drawable.logotipo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Each folder key must resolve through hResourcePath to a path that exists as a directory
		// after onCreate.
		for (String carpeta : new String[] { Menus.APP_BASE_DIR, Menus.FOTOGRAFIA, Menus.BACKUP, Menus.XML }) {
			assertTrue(carpeta, new File(Menus.hResourcePath.get(carpeta)).isDirectory());
		}
		// The map has one entry per field of R.drawable, keyed by resource name, such as "museo".
		assertEquals(R.drawable.class.getFields().length, Menus.hImagenes.size());
		assertEquals(Integer.valueOf(R.drawable.museo), Menus.hImagenes.get("museo"));

		// The menu is first inflated into a RoboMenu so that clickMenuItem can find its items.
		menus.onCreateOptionsMenu(new RoboMenu(menus));
		int[] opciones = { R.id.MnuOpc1, R.id.MnuOpc4, R.id.MnuOpc2, R.id.MnuOpc5 };
		Class<?>[] pantallas = { MapaSituacion.class, ListadoPOIs.class, POIUsuario.class, Ayuda.class };
		// Each click must start the screen at the same index. getNextStartedActivity consumes the
		// intent, so each check sees only its own.
		for (int i = 0; i < opciones.length; i++) {
			shadowOf(menus).clickMenuItem(opciones[i]);
			assertEquals(pantallas[i].getName(),
					shadowOf(menus).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void helpShowsTheMenuIconsWithTheirText() {
		Ayuda ayuda = Robolectric.buildActivity(Ayuda.class).setup().get();

		int[] iconos = { R.id.imageView1, R.id.imageView3, R.id.imageView4 };
		int[] textos = { R.id.textView2, R.id.textView3, R.id.textView4 };
		// The three icons and three texts are paired by index.
		for (int i = 0; i < iconos.length; i++) {
			assertNotNull(((ImageView) ayuda.findViewById(iconos[i])).getDrawable());
			assertTrue(((TextView) ayuda.findViewById(textos[i])).getText().length() > 0);
		}
	}
}
