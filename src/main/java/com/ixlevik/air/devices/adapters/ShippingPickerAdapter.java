/*
 * Binds shipping regions into a picker list, showing each region's name with its flag drawable at
 * the end, and marks one row through the view's selected state. Null entries render as blank rows.
 */
package com.ixlevik.air.devices.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.app.screens.menu.buyuhoo.MenuBuyUhooShippingModalPickerActivity;
import com.uhooair.biz.R;

import java.util.List;

public class ShippingPickerAdapter extends RecyclerView.Adapter<ShippingPickerAdapter.PickerViewHolder> {

    private List<MenuBuyUhooShippingModalPickerActivity.ShippingRegion> items;
    /**
     * Starts at 0; setSelectedPosition overrides it, and binding can also move it.
     */
    private int selectedPosition;

    public static class PickerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public PickerViewHolder(View view) {
            super(view);

            nameText = view.findViewById(R.id.txt_item);
        }
    }

    public ShippingPickerAdapter(List<MenuBuyUhooShippingModalPickerActivity.ShippingRegion> items) {
        super();

        this.items = items;
    }

    @Override
    public void onBindViewHolder(final PickerViewHolder holder, final int position) {
        MenuBuyUhooShippingModalPickerActivity.ShippingRegion item = items.get(position);

        if (item != null) {
            holder.nameText.setText(item.getName());
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getFlag(), 0);

            // While the selection is zero or negative, a bound row takes it over: starting from 0,
            // binding rows 0, 1 and 2 in turn leaves row 1 selected, since row 1 moves the value
            // above zero.
            if (selectedPosition <= 0) {
                selectedPosition = position;
            }

            holder.nameText.setSelected(selectedPosition == position);
        } else {
            // Blank rows clear text, icon and click handler so a recycled holder shows nothing
            // from its previous region.
            holder.nameText.setText("");
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.nameText.setOnClickListener(null);
        }
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_modal_picker, parent, false));
    }

    /**
     * Does not rebind; the change appears when rows are next bound.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
