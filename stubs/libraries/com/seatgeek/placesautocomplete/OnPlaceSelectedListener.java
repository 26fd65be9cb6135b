package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;

/**
 * Stand-in for seatgeek's OnPlaceSelectedListener (not served): told the place the user picked.
 */
public interface OnPlaceSelectedListener {

    void onPlaceSelected(Place place);
}
