package com.seatgeek.placesautocomplete.history;

/**
 * Stand-in for seatgeek's AutocompleteHistoryManager (not served): where past searches would be
 * kept. The stand-in text view keeps none.
 */
public interface AutocompleteHistoryManager {
}
