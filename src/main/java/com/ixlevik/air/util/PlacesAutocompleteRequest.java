/*
 * Holds the parameters of one places autocomplete query: result type, API key and place types are
 * fixed when it is built, while the country components can be set or replaced later and stay null
 * until set.
 */
package com.ixlevik.air.util;

import com.seatgeek.placesautocomplete.model.AutocompleteResultType;

/**
 * The query the places field's adapter is asked with: result type, API key, place types and the
 * country components that narrow it.
 */
public class PlacesAutocompleteRequest {

   private final AutocompleteResultType resultType;
   private final String apiKey;
   private final String types;
   private String components;

   public PlacesAutocompleteRequest(AutocompleteResultType resultType, String apiKey, String types) {
      this.resultType = resultType;
      this.apiKey = apiKey;
      this.types = types;
   }

   /**
    * e.g. "country:US"
    */
   public void setComponents(String components) {
      this.components = components;
   }
}
