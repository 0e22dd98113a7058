/*
 * Builds each row in code as a pill-shaped TextView showing the song name at that position; the
 * row at the selected index gets the accent colour for both text and outline. A click reports the
 * holder's current adapter position to the listener. The listener decides whether to call
 * notifySelect, which rebinds every row.
 */
package com.elvelia.live.effects.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Background songs by name, with at most one highlighted as playing.
 */
public class BackgroundSoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible so that VoiceChangeAdapter uses the same two colours.
     */
    static final int SELECTED_COLOR = 0xFFA653FF;
    static final int NORMAL_COLOR = 0xFF666666;

    public interface OnItemClickListener {
        void onItemClick(BackgroundSoundAdapter adapter, View view, int position);
    }

    /**
     * Held by reference, not copied; changes to the list show only after a notify call.
     */
    private final List<String> data;
    private int selected = -1;
    private OnItemClickListener onItemClickListener;

    public BackgroundSoundAdapter(List<String> data) {
        this.data = data;
    }

    /**
     * Highlights position; with cancelable, picking the highlighted position again clears it.
     */
    public void notifySelect(int position, boolean cancelable) {
        // For example, with 2 selected: (2, true) clears it to -1, (2, false) keeps 2, and (3,
        // true) moves the highlight to 3.
        selected = cancelable && position == selected ? -1 : position;
        // Rebinds all rows, so both the old and the new highlight are redrawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        TextView item = new TextView(parent.getContext());
        // 14 dp of padding on the sides and 6 dp at top and bottom; the same 6 dp is reused as the
        // margin.
        int h = Math.round(14 * density), v = Math.round(6 * density);
        item.setPadding(h, v, h, v);
        item.setGravity(Gravity.CENTER);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(v, v, v, v);
        item.setLayoutParams(lp);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
        };
        item.setOnClickListener(view -> {
            // The position is read at click time, so it stays correct after items move;
            // NO_POSITION, which appears while an update is pending, is skipped.
            if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, view, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        int color = position == selected ? SELECTED_COLOR : NORMAL_COLOR;
        // A new outline for each bind carries this row's colour; a 100 px radius gives round ends
        // on rows up to 200 px high, and the stroke is 2 px.
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(100);
        outline.setStroke(2, color);
        item.setBackground(outline);
        item.setTextColor(color);
        item.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
