/*
 * A RecyclerView adapter that shows a fixed "add" tile at adapter position 0, followed by one tile
 * per Faceicon, and loads each tile's URL with Glide. Because of that leading tile, adapter
 * position p always maps to list index p - 1. Tapping the add tile calls onaddMedia. Tapping a
 * tile's delete area removes the item from the adapter's own list, notifies the RecyclerView, and
 * only then hands the removed item to ondeleteMedia. setData copies the entries into that list,
 * while getData returns the list object itself.
 */
package com.elvelia.bottle.biz.face.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.chat.bean.Faceicon;

import java.util.ArrayList;
import java.util.List;

public class FaceCollectAdapter extends RecyclerView.Adapter<FaceCollectAdapter.ViewHolder> {
    protected OnItemClickListener mItemClickListener;
    /**
     * Both view types inflate the same layout; onBindViewHolder tells them apart only by which
     * child views it shows or hides.
     */
    private static final int TYPE_ADD = 0x0001;
    private static final int TYPE_MEDIA = 0x0004;
    /**
     * Backing list: entry k is displayed at adapter position k + 1.
     */
    private List<Faceicon> mMediaList  = new ArrayList<>();
    private Context mContext;
    private OnAddMediaListener mOnAddMediaListener;

    public interface OnAddMediaListener {
        void onaddMedia();

        void ondeleteMedia(Faceicon mediaPath);
    }

    public FaceCollectAdapter(Context context, OnAddMediaListener listener) {
        this.mContext = context;
        this.mOnAddMediaListener = listener;
    }

    /**
     * Replaces the contents rather than keeping a reference to the caller's list, so later changes
     * to the argument do not reach the adapter; a null argument makes addAll throw
     * NullPointerException.
     */
    public void setData(List<Faceicon> data) {
        mMediaList.clear();
        mMediaList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's live list, so a caller that edits it must call a notify method itself.
     */
    public  List<Faceicon> getData()
    {
        return  mMediaList;
    }

    /**
     * The extra item is the add tile, so an empty list still yields a count of 1.
     */
    @Override
    public int getItemCount() {
        // 多返回1个数量
        return mMediaList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ADD;
        }
        return TYPE_MEDIA;
    }

    /**
     * viewType is ignored here because both types share one layout.
     */
    @Override
    public FaceCollectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.face_collect_item, parent, false);

        return new FaceCollectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FaceCollectAdapter.ViewHolder viewHolder, int i) {
        // Add tile: only the add view is visible, and its click is forwarded to the listener given
        // in the constructor.
        if (getItemViewType(i) == TYPE_ADD) {
            viewHolder.ivPicture.setVisibility(View.GONE);
            viewHolder.llDelete.setVisibility(View.GONE);
            viewHolder.ivPictureAdd.setVisibility(View.VISIBLE);
            viewHolder.ivPictureAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddMediaListener.onaddMedia();
                }
            });

        } else {
            viewHolder.ivPictureAdd.setVisibility(View.GONE);
            viewHolder.ivPicture.setVisibility(View.VISIBLE);
            viewHolder.llDelete.setVisibility(View.VISIBLE);
            viewHolder.llDelete.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           // The position is read at click time rather than at
                                                           // bind time, so it stays correct after earlier items
                                                           // have been removed.
                                                           int index = viewHolder.getAdapterPosition();
                                                           // 这里有时会返回-1造成数据下标越界,具体可查看getAdapterPosition()方法解释
                                                           if (mMediaList.size() <= 0 || index == RecyclerView.NO_POSITION) {
                                                               return;
                                                           }
                                                           // Adapter position index maps to list index index -
                                                           // 1; for example, tapping delete on the third tile
                                                           // (position 2) removes mMediaList[1].
                                                           Faceicon deletePath = mMediaList.get(index - 1);
                                                           mMediaList.remove(index - 1);

                                                               // Notifications use the adapter position, not the
                                                               // list index. The range update rebinds the tiles
                                                               // after the removed one so their contents shift
                                                               // down.
                                                               notifyItemRemoved(index);
                                                               notifyItemRangeChanged(index, mMediaList.size());

                                                           // The listener runs after the list has already
                                                           // changed, so getData no longer contains the deleted
                                                           // item.
                                                           mOnAddMediaListener.ondeleteMedia(deletePath);
                                                       }
                                                   }
            );
            // The same offset as in delete: position i shows list entry i - 1.
            String path = mMediaList.get(i - 1).getUrl();
            // centerCrop fills the tile, a gray placeholder shows while the image loads, and
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.colorImageGray)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(viewHolder.itemView.getContext())
                    .load(path)
                    .apply(options)

                    .into(viewHolder.ivPicture);

            // The listener is attached only if it was set before this tile was bound; the position
            // passed on is the adapter position, which counts the add tile.
            if (mItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = viewHolder.getAdapterPosition();
                        mItemClickListener.onItemClick(index, v);
                    }
                });
            }

        }
    }

    public void setOnItemClickListener( OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
    /**
     * Holds the views of one tile; ivPictureAdd is read as a plain View because only its
     * visibility and click listener are used.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        View ivPictureAdd;
        ImageView ivPictureAddImage;
        LinearLayout llDelete;
        ViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.ivPicture);
            ivPictureAdd = itemView.findViewById(R.id.ivPictureAdd);
            ivPictureAddImage= (ImageView) itemView.findViewById(R.id.ivPictureAddImage);
            llDelete = (LinearLayout) itemView.findViewById(R.id.llDelete);
        }
    }
}
