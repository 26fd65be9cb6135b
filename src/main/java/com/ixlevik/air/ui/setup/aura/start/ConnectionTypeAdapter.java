/*
 * Shows ConnectionItem rows for the connection type screen and reports taps to a listener. The
 * adapter keeps the caller's list by reference, so the owner can change selection flags on those
 * same objects and then call notifyDataSetChanged to redraw. Each bind sets the row's label from
 * the item's ConnectionType text, shows the check image only for a selected item, and attaches a
 * click handler that passes that item to ConnectionSelectionListener. The adapter never changes
 * the selected flags itself.
 */
package com.ixlevik.air.ui.setup.aura.start;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.databinding.ConnectionTypeItemBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ConnectionTypeAdapter extends RecyclerView.Adapter<ConnectionTypeAdapter.ConnectionViewHolder> {
    private final Context context;
    private final ConnectionSelectionListener listener;
    private final List<ConnectionItem> items;

    @Override
    public ConnectionTypeAdapter.ConnectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflated with attachToParent false because RecyclerView attaches the row to the parent
        // itself.
        ConnectionTypeItemBinding inflated = ConnectionTypeItemBinding.inflate(LayoutInflater.from(this.context), parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflated, "ItemConnectionTypeBindin\u2026(context), parent, false)");
        ConnectionTypeItemBinding binding = inflated;
        return new ConnectionViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ConnectionTypeAdapter.ConnectionViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Items are read at bind time, so a row reflects the flag values as they are whenever the
        // RecyclerView rebinds it.
        ConnectionItem item = (ConnectionItem)this.items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ConnectionTypeAdapter(Context context, ConnectionSelectionListener listener, List<ConnectionItem> dataList) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(dataList, "dataList");
        this.context = context;
        this.listener = listener;
        // Stored without copying; the item count and contents follow whatever the caller later
        // does to the list.
        this.items = dataList;
    }

    /**
     * Implemented by ConnectionTypeActivity, which updates the flags and then redraws the list.
     */
    public interface ConnectionSelectionListener {
        void onConnectionSelected(ConnectionItem connection);
    }

    public final static class ConnectionItem {
        private ConnectionTypeActivity.ConnectionType type;
        private boolean selected;

        public final boolean isSelected() {
            return this.selected;
        }

        public final ConnectionTypeActivity.ConnectionType getType() {
            return this.type;
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ConnectionItem(ConnectionTypeActivity.ConnectionType type, boolean selected) {
            Intrinsics.checkParameterIsNotNull(type, "type");
            this.type = type;
            this.selected = selected;
        }

        // Kotlin default-argument constructor: bit 2 of the mask means "selected" was omitted
        public ConnectionItem(ConnectionTypeActivity.ConnectionType type, boolean selected, int mask, DefaultConstructorMarker marker) {
            // Example: mask 2 with selected true still gives false; mask 0 keeps the passed value.
            this(type, (mask & 2) != 0 ? false : selected);
        }
    }

    /**
     * An inner, non-static class, so its click handlers can reach the enclosing adapter's
     * listener.
     */
    public final class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private ConnectionTypeItemBinding binding;

        public final void bind(ConnectionTypeAdapter.ConnectionItem item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            TextView typeText = this.binding.typeTv;
            Intrinsics.checkExpressionValueIsNotNull(typeText, "binding.typeTv");
            typeText.setText(item.getType().getText());
            ImageView checkImage = this.binding.checkImg;
            Intrinsics.checkExpressionValueIsNotNull(checkImage, "binding.checkImg");
            // Unselected rows reserve no space for the check.
            int visibility;
            if (item.isSelected()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            checkImage.setVisibility(visibility);
            // Each bind replaces the previous listener, so a recycled row always reports the item
            // it currently shows.
            this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ConnectionTypeAdapter.this.listener.onConnectionSelected(item);
                }
            });
        }

        public ConnectionViewHolder(ConnectionTypeItemBinding binding) {
            super((View)(binding.getRoot()));
            Intrinsics.checkParameterIsNotNull(binding, "binding");
            this.binding = binding;
        }
    }
}
