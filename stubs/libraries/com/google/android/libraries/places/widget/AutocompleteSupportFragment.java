package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.uhooair.biz.R;

import java.util.List;

/**
 * Stand-in for Google's Places SDK AutocompleteSupportFragment (not served): a search button, a
 * search input and a clear button. No geo service can be had, so when the user confirms the typed
 * text it becomes the selected place (its name and address; no coordinates).
 */
public class AutocompleteSupportFragment extends Fragment {

    private CharSequence hint;
    private PlaceSelectionListener placeSelectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ImageButton searchButton = new ImageButton(inflater.getContext());
        searchButton.setId(R.id.places_autocomplete_search_button);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        layout.addView(searchButton);

        // The library's input opens its own search screen on tap; here the user types and confirms
        // in place.
        final EditText input = new EditText(inflater.getContext());
        input.setId(R.id.places_autocomplete_search_input);
        input.setSingleLine(true);
        input.setHint(hint);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        final ImageButton clearButton = new ImageButton(inflater.getContext());
        clearButton.setId(R.id.places_autocomplete_clear_button);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        layout.addView(clearButton);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                String text = v.getText().toString().trim();
                if (text.isEmpty() || placeSelectionListener == null) {
                    return false;
                }
                // onError is never called here; the library uses it for failed or cancelled
                // searches.
                placeSelectionListener.onPlaceSelected(new Place(text, text, null));
                return true;
            }
        });
        return layout;
    }

    /** A geo service would fill these fields; the typed text fills the name and address. */
    public void setPlaceFields(List<Place.Field> placeFields) {
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        View view = getView();
        if (view != null) {
            ((EditText) view.findViewById(R.id.places_autocomplete_search_input)).setHint(hint);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        placeSelectionListener = listener;
    }
}
