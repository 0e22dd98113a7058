/*
 * Drives a RecyclerView in which position 0 is always the add tile and position i shows
 * mMediaList[i - 1], so the item count is the list size plus one. calculateType classifies the
 * list by file extension, and addMedia uses that result to choose which listener method the add
 * tile calls. Delete buttons remove entries from the same list that getData returns, so callers
 * holding it see the removals.
 */
package com.elvelia.bottle.phoenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elvelia.bottle.R;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The picked media of a new dynamic, after an add tile at position 0. The add tile picks more of
 * the kind already picked; with nothing picked it offers images, video or a voice recording.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
    /**
     * The two view types are only compared with each other. Their values carry no further meaning.
     */
    private static final int TYPE_ADD = 0x0001;
    private static final int TYPE_MEDIA = 0x0004;
    /**
     * Extensions are stored in lower case, and isVideo lower-cases the path's suffix to match.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "webm", "flv", "m4v", "wmv", "ts");
    protected OnItemClickListener mItemClickListener;
    /**
     * setData copies the given entries into this list rather than keeping the caller's list.
     */
    private List<MediaEntity> mMediaList = new ArrayList<>();
    private Context mContext;
    private OnAddMediaListener mOnAddMediaListener;

    public interface OnAddMediaListener {
        void onaddMedia();

        void onaddAudio();

        void onaddVideo();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public MediaAdapter(Context context, OnAddMediaListener listener) {
        this.mContext = context;
        this.mOnAddMediaListener = listener;
    }

    public void setData(List<MediaEntity> data) {
        mMediaList.clear();
        mMediaList.addAll(data);
        notifyDataSetChanged();
    }

    public List<MediaEntity> getData() {
        return mMediaList;
    }

    /**
     * The dynamic type of the picked media: "3" when any of it is a video, "2" for images only,
     * "1" when nothing is picked.
     */
    public String calculateType() {
        if (mMediaList.isEmpty()) return "1";
        for (MediaEntity media : mMediaList) {
            // A single video decides the type: [a.jpg, b.MP4] gives "3".
            if (isVideo(media.getFinalPath())) return "3";
        }
        return "2";
    }

    private static boolean isVideo(String path) {
        if (path == null) return false;
        // This takes the text after the last dot, so "clip.MP4" becomes "mp4". A path with no dot
        // gives index -1 + 1 = 0, and the whole path is compared.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return VIDEO_EXTENSIONS.contains(ext);
    }

    private void addMedia() {
        switch (calculateType()) {
            case "2":
                mOnAddMediaListener.onaddMedia();
                break;
            case "3":
                mOnAddMediaListener.onaddVideo();
                break;
            // The default branch covers "1", the empty list, and lets the user choose the first
            // kind.
            default:
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"图片", "视频", "语音"}, (dialog, which) -> {
                            // Choice 0 is images and 1 is video. Any other index, here only 2,
                            // records voice.
                            if (which == 0) mOnAddMediaListener.onaddMedia();
                            else if (which == 1) mOnAddMediaListener.onaddVideo();
                            else mOnAddMediaListener.onaddAudio();
                        })
                        .show();
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position, so the add tile stays first however the list
        // changes.
        return position == 0 ? TYPE_ADD : TYPE_MEDIA;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout, and onBindViewHolder switches which parts are
        // visible.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_collect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == TYPE_ADD) {
            viewHolder.ivPicture.setVisibility(View.GONE);
            viewHolder.llDelete.setVisibility(View.GONE);
            viewHolder.ivPictureAdd.setVisibility(View.VISIBLE);
            viewHolder.ivPictureAdd.setOnClickListener(v -> addMedia());
            // A recycled holder may carry a media tile's click listener, so it is cleared here.
            viewHolder.itemView.setOnClickListener(null);
            return;
        }
        viewHolder.ivPictureAdd.setVisibility(View.GONE);
        viewHolder.ivPicture.setVisibility(View.VISIBLE);
        viewHolder.llDelete.setVisibility(View.VISIBLE);
        viewHolder.llDelete.setOnClickListener(v -> {
            // The position is read when the tap happens, not from the bound i, because earlier
            // removals shift positions.
            int index = viewHolder.getAdapterPosition();
            if (mMediaList.size() <= 0 || index == RecyclerView.NO_POSITION) {
                return;
            }
            // The add tile offsets positions by one, so tapping delete at position 2 removes
            // mMediaList[1].
            mMediaList.remove(index - 1);
            notifyItemRemoved(index);
            // The tiles after the removed one are rebound so their state follows their new
            // positions.
            notifyItemRangeChanged(index, mMediaList.size());
        });
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.colorImageGray)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(viewHolder.itemView.getContext())
                .load(mMediaList.get(i - 1).getFinalPath())
                .apply(options)
                .into(viewHolder.ivPicture);
        if (mItemClickListener != null) {
            // The listener receives the adapter position, which counts the add tile, so media
            // index = position - 1.
            viewHolder.itemView.setOnClickListener(v -> mItemClickListener.onItemClick(viewHolder.getAdapterPosition(), v));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        View ivPictureAdd;
        LinearLayout llDelete;

        ViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);
            ivPictureAdd = itemView.findViewById(R.id.ivPictureAdd);
            llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);
        }
    }
}
