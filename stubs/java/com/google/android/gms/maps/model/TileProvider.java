// Stand-in for Google Play services Maps (not served): supplies the images of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
	/** The tile at x, y of the zoom level's grid, or null when there is none. */
	Tile getTile(int x, int y, int zoom);
}
