package com.seatgeek.placesautocomplete.model;

/**
 * Stand-in for seatgeek's Place (not served): a suggested place. With no geo service its
 * description is the text the user typed and it has no place id.
 */
public final class Place {

    public final String description;
    public final String place_id;

    public Place(String description, String place_id) {
        this.description = description;
        this.place_id = place_id;
    }

    @Override
    public String toString() {
        return description;
    }
}
