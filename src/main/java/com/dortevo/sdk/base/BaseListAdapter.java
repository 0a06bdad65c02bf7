/*
 * Base adapter backed by one ArrayList; subclasses supply getView. Some mutators call
 * notifyDataSetChanged, others leave the refresh to the caller.
 */
package com.dortevo.sdk.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged, as with clear.
     */
    public final void addFirst(T gd) {
        items.add(0, gd);
    }

    /**
     * Passing isFinish false lets several batches be added with a single refresh at the end.
     */
    public final void addAll(Collection<T> c, boolean isFinish) {
        if (c != null) {
            items.addAll(c);
        }

        if (isFinish) {
            notifyDataSetChanged();
        }
    }

    /**
     * 在第二条添加
     */
    public final void insertSecond(T item) {
        // Index 1 needs at least one item; on an empty list ArrayList throws
        // IndexOutOfBoundsException.
        items.add(1, item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes through it skip notification.
     */
    public final List<T> getItems() {
        return items;
    }

    public final void append(T chatInfo) {
        if (null != chatInfo) {
            items.add(chatInfo);
        }
        // Notifies even when a null item was skipped.
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }
}
