/*
 * Shows a selectable list of languages with a check mark on the chosen row, and a coming-soon
 * label on languages whose code is not supported. Selection is tracked by position in
 * selectedPosition, with the prior selection kept in previousPosition so restoreSelection can undo
 * a tap. The holder now showing the check is also tracked, so a tap can clear that check directly
 * without rebinding the list. selectPosition instead drops that holder and rebinds every row.
 */
package com.ixlevik.air.devices.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Language;
import com.uhooair.biz.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;
        public TextView nameText;
        public TextView comingSoonText;

        public LanguageViewHolder(View view) {
            super(view);

            checkIcon = view.findViewById(R.id.img_check);
            nameText = view.findViewById(R.id.txt_name);
            comingSoonText = view.findViewById(R.id.lbl_coming_soon);
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(Language language, int position);
    }

    /**
     * -1 means no row is selected; previousPosition holds the selection from before the latest
     * tap.
     */
    private int selectedPosition = -1, previousPosition = -1;
    private List<Language> languages;
    private LanguageSelectListener listener;
    /**
     * Holder now showing the check, or null after selectPosition until the selected row is bound
     * again.
     */
    private LanguageViewHolder selectedHolder;
    private Context context;

    public LanguageAdapter(Context context, List<Language> languages, LanguageSelectListener listener) {
        this.context = context;
        this.languages = languages;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        final Language language = languages.get(position);

        holder.nameText.setText(language.getDisplayName(context));
        // Coming soon shows for languages whose code is unsupported; such rows still respond to
        // taps.
        holder.comingSoonText.setVisibility(language.isCodeSupported() ? View.GONE : View.VISIBLE);
        holder.comingSoonText.setText(context.getString(R.string.coming_soon));
        holder.checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

        // The latest holder bound at the selected position is kept, so a recycled holder does
        // not stay tracked after the selected row is bound elsewhere.
        if (selectedPosition == position) {
            selectedHolder = holder;    // already clicked position
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so the listener is not
                // called twice for the same choice.
                if (holder.checkIcon.getVisibility() != View.VISIBLE) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    previousPosition = selectedPosition;
                    selectedPosition = position;

                    // Only the tracked holder is unchecked here; other rows follow
                    // selectedPosition the next time they are bound.
                    if (selectedHolder != null && selectedHolder != holder) {
                        selectedHolder.checkIcon.setVisibility(View.GONE);
                    }

                    selectedHolder = holder;

                    if (listener != null) {
                        listener.onLanguageSelected(language, position);
                    }
                }
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_language, parent, false));
    }

    /**
     * Out-of-range positions, -1 included, are ignored, so restoring when the prior selection was
     * none keeps the current one.
     */
    public void selectPosition(int position) {
        if (position > -1 && position < getItemCount()) {
            selectedPosition = position;
            selectedHolder = null;

            notifyDataSetChanged();
        }
    }

    public void restoreSelection() {
        selectPosition(previousPosition);
    }

    /**
     * Replaces the context used for display names and the coming-soon text; rows pick it up on
     * their next bind.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
