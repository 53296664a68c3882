/*
 * Map layer for the user's markers. addOverlay appends an item and calls populate, after which the
 * map asks size and createItem for each item. The street text is fixed at construction, so every
 * marker in the layer shows the same message when it is tapped.
 */
package es.teldevio.maps.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The marker of the user's own position; a tap on it shows its title and the street found for
 * the fix.
 */
public class UserItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext = null;
	private String calle = null;

	public UserItemizedOverlay(Drawable defaultMarker, Context context, String calle) {
		// boundCenterBottom puts the drawable's bottom centre on the point, so the tip of the pin
		// marks the position.
		super(boundCenterBottom(defaultMarker));
		this.mContext = context;
		this.calle = calle;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must run after every add, or the map keeps drawing and hit-testing the old set
		// of items.
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(calle);
		dialog.show();
		// Returning true marks the tap as handled.
		return true;
	}
}
