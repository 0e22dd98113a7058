/*
 * Provides a generic list adapter over an ArrayList, with a view holder that caches child views by
 * id. getView reuses a recycled row's ViewHolder from its tag or inflates a new row, then calls
 * the subclass's bindView and the optional bindViewPosition. Mutation methods change the list and
 * call notifyDataSetChanged so the list view redraws.
 */
package com.elvelia.live.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class MsAdapter<T> extends BaseAdapter {

    private int mLayoutRes;
    private ArrayList<T> mData;

    public MsAdapter() {
    }

    /**
     * Keeps the caller's list itself rather than a copy; the no-argument constructor leaves both
     * list and layout unset.
     */
    public MsAdapter(ArrayList<T> arrayList, int layoutResource) {
        this.mData = arrayList;
        this.mLayoutRes = layoutResource;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Throws if mData is null or position is out of range; getCount returns 0 for a null list
        // so the list view does not ask.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder viewHolder = ViewHolder.bind(group.getContext(), view, group, mLayoutRes, position);
        bindView(viewHolder, getItem(position));
        // Runs after bindView with the same item, adding the position for subclasses that need it.
        bindViewPosition(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T item);

    public void bindViewPosition(ViewHolder holder, T item, int position) {
    }

    public void add(T item) {
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        mData.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, T item) {
        if (mData == null) {
            mData = new ArrayList<T>();
        }
        mData.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (mData != null) {
            mData.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * For MsAdapter<Integer>, remove(3) with an int picks this index overload, not remove(T).
     */
    public void remove(int index) {
        if (mData != null) {
            mData.remove(index);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public ArrayList<T> getmData() {
        return mData;
    }


    public void addmData(ArrayList<T> items) {
        // Unlike add, assumes mData already exists; a null list from the no-argument constructor
        // throws here.
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void setmData(ArrayList<T> mData) {
        // Passing the adapter's own list skips the clear, which would otherwise empty the source
        // before addAll copies it; other lists are copied into the existing one, which must be
        // non-null.
        if (this.mData != mData) {
            this.mData.clear();
            this.mData.addAll(mData);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private SparseArray<View> mViews;
        private View item;
        private int position;
        private Context context;

        private ViewHolder(Context context, ViewGroup parent, int layoutId) {
            this.mViews = new SparseArray<View>();
            this.context = context;
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The tag links the row to its holder so bind can recover it when the row is recycled.
            itemView.setTag(this);
            item = itemView;
        }

        public static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder(context, parent, layoutRes);
            } else {
                // Assumes every recycled view was inflated here; a row carrying another tag fails
                // the cast.
                holder = (ViewHolder) convertView.getTag();
                holder.item = convertView;
            }
            holder.position = position;
            return holder;
        }

        public <T extends View> T getView(int viewId) {
            // Lookups are cached per holder, which stays tied to one row; an id missing from the
            // row yields null and is searched again next time.
            View view = mViews.get(viewId);
            if (view == null) {
                view = item.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }

        public View getItemView() {
            return item;
        }

        public int getItemPosition() {
            return position;
        }

        public ViewHolder setText(int viewId, String value) {
            View view = getView(viewId);
            // Views that are not TextViews are left unchanged without error.
            if (view instanceof TextView) {
                ((TextView) view).setText(value);
            }
            return this;
        }

        public ViewHolder setImageResource(int viewId, int resId) {
            View view = getView(viewId);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(resId);
            } else {
                // Any other view gets the resource as its background instead.
                view.setBackgroundResource(resId);
            }
            return this;
        }

        public ViewHolder setOnClickListener(int viewId, View.OnClickListener onClickListener) {
            View view = getView(viewId);
            // An id not in the row gives a null view and throws here, as in setVisibility and
            // setTag.
            view.setOnClickListener(onClickListener);
            return this;
        }

        public ViewHolder setVisibility(int viewId, int visible) {
            View view = getView(viewId);
            view.setVisibility(visible);
            return this;
        }

        public ViewHolder setTag(int viewId, Object tag) {
            View view = getView(viewId);
            view.setTag(tag);
            return this;
        }
    }
}
