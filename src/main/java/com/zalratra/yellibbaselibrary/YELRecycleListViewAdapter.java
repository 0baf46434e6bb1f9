/*
 * Builds a RecyclerView adapter that inflates one item layout for every element of the data set
 * and leaves binding to the listener callbacks. An optional header can come before the items and
 * an optional footer after them. getItemCount and getItemViewType each reserve one extra slot for
 * the header and for the footer, and onBindViewHolder shifts positions back by one when a header
 * exists, so onBind receives a data index. addHeaderView and addFooterView do not notify the
 * adapter, so a caller that adds them after attaching must notify it.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class YELRecycleListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Set only by the second constructor, and only when createLayoutManager is true.
     */
    LinearLayoutManager mLayoutManager;
    private Context mContext;
    /**
     * The adapter holds the caller's list itself, so the item count follows its size, but changes
     * still need a notify call from the caller.
     */
    private ArrayList<?> mDataset;
    private OnRecycleListViewAdapter mOnRecycleListViewAdapter;
    private int mItemLayoutID;

    private boolean hasHeader;
    private boolean hasFooter;
    private int mHeaderLayoutID;
    private int mFooterLayoutID;

    public interface OnRecycleListViewAdapter {

        void onHeader(View view);

        void onFooter(View view);

        void onBind(View view, int position, ArrayList<?> dataSet);
    }

    public YELRecycleListViewAdapter(Context context, int itemLayoutID, ArrayList<?> dataSet, OnRecycleListViewAdapter onRecycleListViewAdapter) {
        mContext = context;
        mItemLayoutID = itemLayoutID;
        mDataset = dataSet;
        mOnRecycleListViewAdapter = onRecycleListViewAdapter;
    }

    /**
     * When createLayoutManager is true, a horizontal, non-reversed LinearLayoutManager is
     * installed on the given RecyclerView.
     */
    public YELRecycleListViewAdapter(RecyclerView recyclerView, boolean createLayoutManager, int itemLayoutID, ArrayList<?> dataSet, OnRecycleListViewAdapter onRecycleListViewAdapter) {
        mContext = recyclerView.getContext();
        mItemLayoutID = itemLayoutID;
        mDataset = dataSet;
        mOnRecycleListViewAdapter = onRecycleListViewAdapter;
        if(createLayoutManager) {
            mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns only the three known types, so the
        // null at the end is not reached through it.
        if (viewType == TYPE_HEADER) {
            View hView = LayoutInflater.from(parent.getContext()).inflate(mHeaderLayoutID, parent, false);
            return new HeaderViewHolder(hView);
        } else if (viewType == TYPE_FOOTER) {
            View fView = LayoutInflater.from(parent.getContext()).inflate(mFooterLayoutID, parent, false);
            return new FooterViewHolder(fView);
        } else if (viewType == TYPE_ITEM) {
            View iView = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutID, parent, false);
            return new GenericViewHolder(iView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder class decides which callback runs; with no listener set, views stay exactly
        // as inflated.
        if (holder instanceof HeaderViewHolder){
            if(mOnRecycleListViewAdapter != null){
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                mOnRecycleListViewAdapter.onHeader(headerViewHolder.view);
            }
        } else if (holder instanceof FooterViewHolder){
            if(mOnRecycleListViewAdapter != null){
                FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
                mOnRecycleListViewAdapter.onFooter(footerViewHolder.view);
            }
        } else if (holder instanceof GenericViewHolder){
            if(mOnRecycleListViewAdapter != null){
                GenericViewHolder gHolder = (GenericViewHolder)holder;
                // For example, with a header present, adapter position 3 is passed to onBind as
                // data index 2.
                position = hasHeader ? position - 1 : position;
                mOnRecycleListViewAdapter.onBind(gHolder.view, position, mDataset);
            }
        }
    }

    @Override
    public int getItemCount() {
        int footerCount = hasFooter ? 1 : 0;
        int headerCount = hasHeader ? 1 : 0;
        // For example, 5 items with both a header and a footer give 7 rows.
        return mDataset.size() + footerCount + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so when there is a header, position 0 is always the header.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionHeader (int position){
        return position == 0 && hasHeader;
    }

    private boolean isPositionFooter (int position){
        // The footer sits right after the last item: with 5 items it is at position 6 when there
        // is a header and at 5 when there isn't.
        return position == (mDataset.size() + (hasHeader ? 1 : 0)) && hasFooter;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public FooterViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    class GenericViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public GenericViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * viewID is the layout resource that onCreateViewHolder inflates for the footer.
     */
    public void addFooterView(int viewID) {
        mFooterLayoutID = viewID;
        hasFooter = true;
    }

    public void addHeaderView(int viewID) {
        mHeaderLayoutID = viewID;
        hasHeader = true;
    }
}
