package com.fentador.qcdzhapp.commonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter with one row layout. Subclasses fill each row in convert; rows are recycled
 * through ViewHolder.
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;

    /**
     * The list is kept, not copied, so callers may change it and then call notifyDataSetChanged.
     * A null list is replaced by an empty one.
     */
    public BaseCommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Replaces the items and redraws. The contents are copied into the list given to the
     * constructor, so a caller still holding that list sees the new items too.
     */
    public void refresh(List<T> datas) {
        // Copied first, because datas may be the very list that is about to be cleared.
        List<T> copy = datas != null ? new ArrayList<T>(datas) : new ArrayList<T>();
        mDatas.clear();
        mDatas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Binds item to the row in holder. The row may be a recycled one, so every view that
     * depends on the item must be set here.
     */
    public abstract void convert(ViewHolder holder, int position, T item);
}
