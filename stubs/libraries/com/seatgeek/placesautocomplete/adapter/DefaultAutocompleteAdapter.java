package com.seatgeek.placesautocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.seatgeek.placesautocomplete.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for seatgeek's places adapter (not served). A geo service would answer the typed text
 * with places; here the one suggestion is the typed text itself.
 */
public class DefaultAutocompleteAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<Place> places = Collections.emptyList();
    private Object request;

    public DefaultAutocompleteAdapter(Context context) {
        this.context = context;
    }

    /** The query (key, result types, country components) a geo service would be asked with. */
    public void setRequest(Object request) {
        this.request = request;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Place getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        view.setText(getItem(position).description);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Place> found = new ArrayList<>();
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    found.add(new Place(constraint.toString().trim(), null));
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                places = (List<Place>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Place) resultValue).description;
            }
        };
    }
}
