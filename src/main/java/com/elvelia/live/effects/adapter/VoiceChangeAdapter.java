/*
 * Shows each VoiceChangeInfo as a vertical LinearLayout built in code, with an icon above a name.
 * Holder creates the views once, and onBindViewHolder fills them. The single index in selected
 * picks the selected icon and the accent text colour; notifySelect sets it and rebinds all rows. A
 * click reports the holder's current adapter position to the listener, which decides whether to
 * select it.
 */
package com.elvelia.live.effects.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvelia.live.model.VoiceChangeInfo;

import java.util.List;

/**
 * Voice changer presets, each an icon over its name; the selected one shows its selected icon.
 */
public class VoiceChangeAdapter extends RecyclerView.Adapter<VoiceChangeAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(VoiceChangeAdapter adapter, View view, int position);
    }

    private final List<VoiceChangeInfo> data;
    /**
     * -1 means nothing is selected; any other value matches at most one row.
     */
    private int selected = -1;
    private OnItemClickListener onItemClickListener;

    public VoiceChangeAdapter(List<VoiceChangeInfo> data) {
        this.data = data;
    }

    /**
     * Selects position; with cancelable, picking the selected position again clears it.
     */
    public void notifySelect(int position, boolean cancelable) {
        // For example, with 1 selected: (1, true) clears it to -1, (1, false) keeps 1, and (4,
        // false) moves the selection to 4.
        selected = cancelable && position == selected ? -1 : position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int pad = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(pad, pad, pad, pad);
        Holder holder = new Holder(item);
        item.setOnClickListener(view -> {
            // The position is read at click time, and NO_POSITION, which appears while an update
            // is pending, is skipped.
            if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VoiceChangeInfo info = data.get(position);
        boolean isSelected = position == selected;
        // Both icons are drawable resource ids from the info, so a recycled row always gets the
        // icon for its current state.
        holder.icon.setImageResource(isSelected ? info.getVoiceIconSelect() : info.getVoiceIconUnSelect());
        holder.name.setText(info.getVoiceName());
        // Reuses BackgroundSoundAdapter's colours so both lists highlight alike.
        holder.name.setTextColor(isSelected ? BackgroundSoundAdapter.SELECTED_COLOR : BackgroundSoundAdapter.NORMAL_COLOR);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Builds the row's children once per holder, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout item) {
            super(item);
            // The icon is a fixed 44 dp square, and the name below it takes its natural size.
            int size = Math.round(44 * item.getResources().getDisplayMetrics().density);
            icon = new ImageView(item.getContext());
            name = new TextView(item.getContext());
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            item.addView(name);
        }
    }
}
