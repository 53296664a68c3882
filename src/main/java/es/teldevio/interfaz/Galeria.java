/*
 * Shows one POI's pictures. onCreate reads the id extra, loads that POI's image names through
 * ImageAdapter and hands them to the inner adapter, which draws one thumbnail per name in a
 * Gallery. The names are keys into Menus.hImagenes, which maps each one to a drawable resource id,
 * and the strip and the large view resolve them the same way. Selecting a thumbnail calls
 * onItemSelected with its position, which indexes the same imagenes list, so the adapter and the
 * listener must share that list.
 */
package es.teldevio.interfaz;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import es.teldevio.db.adapters.ImageAdapter;

import java.util.Vector;

/**
 * The picture gallery of one POI (String extra "id"): its GALERIA images in a strip, the chosen
 * one shown large below.
 */
public class Galeria extends Activity implements AdapterView.OnItemSelectedListener {

	private Vector<String> imagenes = null;
	private ImageView imagenGrande = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Cuerpo de la actividad "galeria" */
		setContentView(R.layout.galeria);

		String id = (String) getIntent().getExtras().get("id");
		// imagenes must be set before the adapter is attached, because getCount and getView read
		// it.
		imagenes = new ImageAdapter(getApplication()).getGalleryImages(id);

		imagenGrande = (ImageView) findViewById(R.id.ImageView01);
		Gallery galeria = (Gallery) findViewById(R.id.galeriaobras);
		galeria.setAdapter(new ObrasAdapter(this));
		galeria.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position is the adapter position, the same index getView used, so the large picture
		// matches its thumbnail: selecting the third one shows imagenes.get(2).
		imagenGrande.setImageResource(Menus.hImagenes.get(imagenes.get(position)));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * One framed thumbnail per gallery image, its frame the theme's galleryItemBackground.
	 */
	class ObrasAdapter extends BaseAdapter {
		private Context mContext;
		private int mGalleryItemBackground;

		public ObrasAdapter(Context c) {
			mContext = c;
			// The styled array is recycled once the id is read. A default of 0 leaves the
			// thumbnail without a frame when the theme has no galleryItemBackground.
			TypedArray a = obtainStyledAttributes(R.styleable.GalleryTheme);
			mGalleryItemBackground = a.getResourceId(
					R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			a.recycle();
		}

		public int getCount() {
			return imagenes.size();
		}

		public Object getItem(int position) {
			return imagenes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(Menus.hImagenes.get(imagenes.get(position)));
			// Each thumbnail has a fixed size of 160x120 pixels, and FIT_XY stretches the picture
			// to fill it without keeping its aspect ratio.
			i.setLayoutParams(new Gallery.LayoutParams(160, 120));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
}
