/*
 * Supplies cells to an AdapterView from a list. A recycled view is reused, or a new cell is
 * inflated from one layout, and the cell is then handed to the callback with its position and the
 * whole list. The adapter binds no data itself, so without a callback the cells stay exactly as
 * inflated.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The list is held as passed, not copied: change it and call notifyDataSetChanged.
 */
public class YELGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private int mItemLayoutID;
    private ArrayList<?> mDataset;
    private OnSFUtilsListViewAdapter mOnSFUtilsListViewAdapter;

    public interface OnSFUtilsListViewAdapter {
        void OnGetView(int position, View view, ArrayList list);
    }

    public YELGridViewAdapter(Context context, int itemLayoutID, ArrayList<?> dataSet, OnSFUtilsListViewAdapter onSFUtilsListViewAdapter) {
        mContext = context;
        mItemLayoutID = itemLayoutID;
        mDataset = dataSet;
        mOnSFUtilsListViewAdapter = onSFUtilsListViewAdapter;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView still shows an earlier item, so the callback must overwrite every
        // part of the cell it sets; attachToRoot false leaves attaching to the parent.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mItemLayoutID, parent, false);
        if (mOnSFUtilsListViewAdapter != null) {
            mOnSFUtilsListViewAdapter.OnGetView(position, view, mDataset);
        }
        return view;
    }
}
