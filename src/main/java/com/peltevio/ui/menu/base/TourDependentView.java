/*
 * Contract for menu views that receive the current tour after construction.
 */
package com.peltevio.ui.menu.base;

import com.peltevio.models.Tour;

public interface TourDependentView {
    void setTour(Tour tour);
}
