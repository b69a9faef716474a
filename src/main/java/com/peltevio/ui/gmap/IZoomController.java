package com.peltevio.ui.gmap;

/**
 * Gives access to a zoom level.
 */
public interface IZoomController {
    float getZoomLevel();
    /**
     * The level is a float, so fractional zoom values are kept.
     */
    void setZoomLevel(float zoom);
}
