/*
 * Shows a list of strings in a RecyclerView and tints, in each row, the first case-insensitive
 * occurrence of the current search text. The caller sets the text with setTextToSearch and then
 * replaces the rows through one of the onRefresh overloads, which redraw everything. A click
 * reports the holder's position, read at click time, to the item click listener.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> {
    private static final String TAG = "DictADP";
    private List<String> mList = new ArrayList<String>();
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Starts at -1; it is set only by onRefresh(int, List) and is used only in a log line.
     */
    private int mActualPosition = -1;
    /**
     * Null means no highlighting. Changing it does not redraw existing rows by itself.
     */
    private String textToSearch;

    public void setOnItemClickListener(final OnItemClickListener clientListener) {
        mOnItemClickListener = clientListener;
    }

    public void setTextToSearch(String textToSearch) {
        this.textToSearch = textToSearch;
        Log.e(TAG, "textToSearch: " + textToSearch);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_dictionary, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The click listener is attached only if one was set before this holder was created.
        if (mOnItemClickListener != null) {
            try {
                viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Log.e(TAG, "holder.itemBox click...");
                            // The position is read at click time; any error from the listener is
                            // logged.
                            mOnItemClickListener.onItemClick(view, viewHolder.getAdapterPosition());
                        } catch (Throwable t) {
                            Log.e(TAG, "item click failed", t);
                        }
                    }
                });
            } catch (Throwable t) {
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        setupView(viewHolder, position, mList.get(position));
    }

    private void setupView(ViewHolder viewHolder, int position, String label) {
        // The row position is stored as the tag of the text view.
        viewHolder.itemSearch.setTag(position);
        viewHolder.itemSearch.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        // SPANNABLE buffer type makes getText return a Spannable, which the cast on the next line
        // relies on.
        viewHolder.itemSearch.setText(label, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) viewHolder.itemSearch.getText();
        // Highlight the first case-insensitive match of the search text in gray
        if(textToSearch != null){
            // Example: for label "Apple Pie" and search "pie", start is 6 and end is 9, so "Pie"
            // is tinted. With no match, start is -1 and nothing is tinted.
            int start = label.toLowerCase().indexOf(textToSearch.toLowerCase());
            int end = start + textToSearch.length();
            if (start >= 0 && (end) >= start) {
                spannable.setSpan(new ForegroundColorSpan(0xFF878787), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Log.e(TAG, "mActualPosition:" + mActualPosition + " position:" + position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void onRefresh(List<String> listData) {
        if(mList != null) {
            mList.clear();
            mList.addAll(listData);
            notifyDataSetChanged();
        }
    }

    /**
     * Same as onRefresh(List), but it also records the position in mActualPosition.
     */
    public void onRefresh(int position, List<String> listData) {
        if(mList != null) {
            mList.clear();
            mList.addAll(listData);
            mActualPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only this row, so it re-reads the current textToSearch without replacing the list.
     */
    public void onRefresh(int position) {
        notifyItemChanged(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemBox = null;
        public TextView itemSearch = null;

        public ViewHolder(View itemViewContainer) {
            super(itemViewContainer);
            itemBox = itemViewContainer;
            itemSearch = (TextView) itemViewContainer.findViewById(R.id.item_search);
        }
    }
}
