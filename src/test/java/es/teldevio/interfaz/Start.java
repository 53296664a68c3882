/*
 * Drives Menus through its start-up lifecycle, then prints three things in turn: the view tree
 * under the content frame (walked depth-first by print), the items that onCreateOptionsMenu puts
 * into a fresh RoboMenu, and the static fields Menus.hImagenes and Menus.hResourcePath, which are
 * read after setup() so they show what creating the activity left in them.
 */
package es.teldevio.interfaz;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app: the launcher activity Menus, created, started and resumed under Robolectric as
 * Android does it, then prints what its screen and its options menu show. Run it with
 * `mvn test -Dtest=Start`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Menus menus = Robolectric.buildActivity(Menus.class).setup().get();
		System.out.println("== " + menus.getTitle() + " ==");
		print(menus.getWindow().getDecorView().findViewById(android.R.id.content), "");
		// The items are read from a RoboMenu that onCreateOptionsMenu fills when it is called
		// directly here; its boolean result is ignored.
		RoboMenu menu = new RoboMenu(menus);
		menus.onCreateOptionsMenu(menu);
		System.out.println("Menú de opciones:");
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("  [" + menus.getResources().getResourceEntryName(item.getItemId()) + "] "
					+ item.getTitle());
		}
		System.out.println("Imágenes (hImagenes): " + Menus.hImagenes.size());
		System.out.println("Carpetas: " + Menus.hResourcePath);
	}

	private static void print(View v, String indent) {
		// Only positive ids get a name; a view with none (View.NO_ID, which is -1) prints as its
		// class alone.
		String id = v.getId() > 0 ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
		// A drawable with no intrinsic size, such as a plain colour, reports -1 for both values,
		// so it prints as "(imagen -1x-1)".
		String extra = v instanceof ImageView && ((ImageView) v).getDrawable() != null
				? " (imagen " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
						+ ((ImageView) v).getDrawable().getIntrinsicHeight() + ")" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + extra);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
