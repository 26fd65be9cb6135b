/*
 * Lists strings in a bottom sheet and highlights the row at selectedPosition. A tap records the
 * row's position, rebinds every row so the old highlight clears, and then, after 300 ms on the
 * main looper, passes the stored position to the owning ListBottomSheetDialog through selectItem.
 */
package com.ixlevik.air.ui.dialog.list;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.databinding.ItemListBottomSheetBinding;
import com.uhooair.biz.R;

import java.util.List;

public final class BottomSheetListAdapter extends RecyclerView.Adapter<BottomSheetListAdapter.ItemViewHolder> {


    private final Context context;

    private final ListBottomSheetDialog listener;

    private final List<String> dataList;

    /**
     * This starts from the constructor argument and changes on each tap. A value outside 0 to size
     * minus 1 leaves every row white.
     */
    private int selectedPosition;


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemListBottomSheetBinding binding = ItemListBottomSheetBinding.inflate(LayoutInflater.from(this.context), parent, false);
        return new ItemViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }


    public final class ItemViewHolder extends RecyclerView.ViewHolder {


        private ItemListBottomSheetBinding binding;

        public final void bind(String item) {
            TextView textView = binding.textView;
            textView.setText(item);
            // Both colours are set on every bind because recycled views keep their old background.
            // For example, with selectedPosition 2 only the third row is gray.
            binding.textView.setBackgroundResource(selectedPosition == getAdapterPosition() ? R.color.uhooGrayLight2 : R.color.uhooWhite);
            binding.getRoot().setOnClickListener(new ClickListener());
        }

        public ItemViewHolder(ItemListBottomSheetBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        final class ClickListener implements View.OnClickListener {

            @Override
            public final void onClick(View it) {
                selectedPosition = getAdapterPosition();
                // The whole list is rebound so the previously highlighted row is repainted white
                // as well.
                notifyDataSetChanged();
                Handler handler = new Handler();

                // The runnable reads selectedPosition when it runs, not when it is posted. So two
                // taps within 300 ms make both callbacks report the second position.
                handler.postDelayed(new Runnable() {


                    @Override
                    public final void run() {
                        // selectItem receives an index into dataList, not the string itself.
                        listener.selectItem(selectedPosition);
                    }
                }, 300L);
            }
        }
    }

    public BottomSheetListAdapter(Context context, ListBottomSheetDialog listBottomSheetDialog, List<String> dataList, int selectedPosition) {

        super();

        this.context = context;
        this.listener = listBottomSheetDialog;
        this.dataList = dataList;
        this.selectedPosition = selectedPosition;
    }

}
