package com.seatgeek.placesautocomplete.model;

/**
 * Stand-in for seatgeek's AutocompleteResultType (not served): which kind of results a places
 * query asks for.
 */
public enum AutocompleteResultType {
    GEOCODE
}
