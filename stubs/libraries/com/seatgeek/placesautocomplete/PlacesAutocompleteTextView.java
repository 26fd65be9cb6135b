package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.adapter.DefaultAutocompleteAdapter;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.Place;

/**
 * Stand-in for seatgeek's PlacesAutocompleteTextView (com.seatgeek:placesautocomplete, not
 * served). No geo service can be had, so the one suggestion is the text the user typed; picking it
 * makes it the selected place.
 */
public class PlacesAutocompleteTextView extends AutoCompleteTextView {

    private OnPlaceSelectedListener onPlaceSelectedListener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    /**
     * The library reads its Google Maps API key and options from its own layout attributes; this
     * stub passes attrs only to the platform view, so no key is needed.
     */
    public PlacesAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdapter(new DefaultAutocompleteAdapter(context));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onPlaceSelectedListener != null) {
                    onPlaceSelectedListener.onPlaceSelected(getAdapter().getItem(position));
                }
            }
        });
    }

    @Override
    public DefaultAutocompleteAdapter getAdapter() {
        return (DefaultAutocompleteAdapter) super.getAdapter();
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        onPlaceSelectedListener = listener;
    }

    /** Past searches would be offered from the manager; the stand-in keeps none. */
    public void setHistoryManager(AutocompleteHistoryManager historyManager) {
    }
}
