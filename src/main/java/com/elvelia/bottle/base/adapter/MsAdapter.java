/*
 * Generic ListView adapter over an ArrayList that inflates one layout resource per row and reuses
 * row views through a ViewHolder stored in each row's tag. getView gets a holder for the recycled
 * or new row, then hands it with the item to the abstract bindView and then the optional
 * bindViewPosition. The mutators create the list on demand, change it and call
 * notifyDataSetChanged so the list redraws. The nested ViewHolder caches child views by id and
 * offers chainable setters.
 */
package com.elvelia.bottle.base.adapter;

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

    /**
     * May be null until a mutator creates it; getCount treats null as an empty list.
     */
    private ArrayList<T> mData;
    private int mLayoutRes;

    /**
     * Leaves the list null and the layout id at 0; the add methods create the list later.
     */
    public MsAdapter() {
    }

    public MsAdapter(ArrayList<T> list, int layoutRes) {
        // The caller's list is stored as given, not copied, so the caller and the adapter share
        // one list.
        this.mData = list;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Throws when the list is null or the position is out of range; the framework asks only
        // for positions below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id shifts when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A null itemView means there is no recycled row, so a new one is inflated; otherwise the
        // holder is read back from the row's tag.
        ViewHolder viewHolder = ViewHolder.bind(parent.getContext(), itemView, parent, mLayoutRes,
                position);
        // bindView runs before bindViewPosition, so position-specific changes can override the
        // common binding.
        bindView(viewHolder, getItem(position));
        bindViewPosition(viewHolder, getItem(position), position);
        return viewHolder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T obj);
    public void bindViewPosition(ViewHolder viewHolder,T item,int position){}

    public void add(T oItem) {
        if (mData == null)
            mData = new ArrayList<>();

        mData.add(oItem);
        notifyDataSetChanged();
    }

    public void add(int position,T item){
        if (mData == null)
            mData = new ArrayList<>();

        mData.add(position,item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal element; notifies even when nothing was removed or the list is null.
     */
    public void remove(T oItem) {
        if (mData != null)
            mData.remove(oItem);

        notifyDataSetChanged();
    }

    /**
     * Java picks this overload for int arguments, so on a MsAdapter<Integer>, remove(5) removes
     * position 5, not the value 5.
     */
    public void remove(int index) {
        if (mData != null)
            mData.remove(index);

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

    public void addmData(ArrayList<T> list) {
        if (mData == null)
            mData = new ArrayList<>();

        // ArrayList.addAll throws on a null argument, after the empty list has already been
        // created.
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void setmData(ArrayList<T> list) {
        if (mData == null)
            mData = new ArrayList<>();

        // Passing the adapter's own list skips the clear, which would otherwise empty it before
        // addAll had anything to copy; any other list is copied into the existing instance.
        if (mData != list) {
            mData.clear();
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }


    public static class ViewHolder {

        /**
         * Child views keyed by view id, filled lazily by getView.
         */
        private SparseArray<View> mViews;
        private Context context;
        private View item;
        private int position;

        private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
            mViews = new SparseArray<>();
            this.context = context;

            View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);

            // The tag is how bind finds this holder again when the row is recycled.
            itemView.setTag(this);

            this.item = itemView;
        }

        public static ViewHolder bind(Context context, View itemView, ViewGroup parent,
                                      int layoutResId, int position) {
            ViewHolder holder;
            if (itemView == null) {
                holder = new ViewHolder(context, parent, layoutResId);
            } else {
                // Expects every recycled row to come from this class, so its tag is a ViewHolder.
                holder = (ViewHolder) itemView.getTag();
                holder.item = itemView;
            }

            // Set on every bind because a recycled holder last served another row.
            holder.position = position;

            return holder;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = mViews.get(id);

            if (view == null) {
                // A failed lookup stores null, which reads as a miss, so the search repeats on the
                // next call.
                view = item.findViewById(id);
                mViews.put(id, view);
            }

            // Unchecked cast: the caller's target type must match the real view class, or a
            // ClassCastException is thrown at the call site.
            return (T) view;
        }

        public View getItemView() {
            return item;
        }

        public int getItemPosition() {
            return position;
        }

        public ViewHolder setText(int id, String text) {
            View view = getView(id);

            // Views that are not TextViews are left unchanged.
            if (view instanceof TextView)
                ((TextView) view).setText(text);

            return this;
        }

        public ViewHolder setImageResource(int id, int drawableRes) {
            View view = getView(id);

            // Views that are not ImageViews get the drawable as their background instead.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(drawableRes);
            } else {
                view.setBackgroundResource(drawableRes);
            }

            return this;
        }

        public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
            View view = getView(id);

            view.setOnClickListener(listener);

            return this;
        }

        public ViewHolder setVisibility(int id, int visible) {
            View view = getView(id);

            view.setVisibility(visible);

            return this;
        }

        public ViewHolder setTag(int id, Object obj) {
            View view = getView(id);

            view.setTag(obj);

            return this;
        }
    }
}
