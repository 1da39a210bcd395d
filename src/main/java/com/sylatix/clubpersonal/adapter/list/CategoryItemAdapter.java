/*
 * Shows category names as tappable rows. The title of the row at mActualPosition gets the
 * filter-on colour and every other title gets the filter-off colour. Callers register a click
 * listener, then push data through an onRefresh overload, which replaces the list and rebuilds all
 * rows. onCreateViewHolder wires each new row to the listener, and onBindViewHolder hands the
 * row's item to setupView for text, font and colour.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryItemAdapter extends RecyclerView.Adapter<CategoryItemAdapter.ViewHolder> {

    private final static String TAG = "CategoryADP";

    private List<CategoryItem> mList = null;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until a
     * refresh passes another value; -1 highlights none.
     */
    private int mActualPosition = 0;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public CategoryItemAdapter() {
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //Build item view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.adapter_category_list, parent, false);

        //Create a holder ref
        final ViewHolder holder = new ViewHolder(itemView);

        //Add on item click listener
        if (mOnItemClickListener != null) {
            try {
                holder.itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.e(TAG, "holder.itemBox click...");
                            // Only the tapped title is recoloured here; the other titles keep
                            // their colour until they are rebound, for example by a refresh.
                            holder.itemTitle.setTextColor(holder.itemTitle.getResources().getColor(R.color.colorFilterOn));
                            // getAdapterPosition is read at tap time, so the reported index
                            // follows the row's current place in the list rather than the one it
                            // was bound with.
                            mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                        } catch (Throwable e) {
                        }
                    }
                });
            } catch (Throwable e) {
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setupView(holder, position, mList.get(position));
    }

    private void setupView(ViewHolder holder, int position, DataItem category) {
        //Set tag
        holder.itemTitle.setTag(position);

        //Select default text types
        holder.itemTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        //Set title
        holder.itemTitle.setText(category.name);

        Log.e(TAG, "mActualPosition:" + mActualPosition + " position:" + position);

        // With mActualPosition 2, only the row at position 2 gets the on colour. The else branch
        // matters because a recycled view keeps whatever colour it was last given.
        if (mActualPosition != -1 && position == mActualPosition) {
            holder.itemTitle.setTextColor(holder.itemTitle.getResources().getColor(R.color.colorFilterOn));
        } else {
            holder.itemTitle.setTextColor(holder.itemTitle.getResources().getColor(R.color.colorFilterOff));
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemBox = null;
        public TextView itemTitle = null;

        public ViewHolder(View itemView) {
            super(itemView);
            itemBox = itemView;
            itemTitle = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    public void onRefresh(List<CategoryItem> categories) {
        if (mList != null) {
            mList.clear();
            mList.addAll(categories);
            notifyDataSetChanged();
        }
    }

    /**
     * Setting the highlighted index together with the data lets the single notifyDataSetChanged
     * repaint every title against the new index.
     */
    public void onRefresh(int actualPosition, List<CategoryItem> categories) {
        if (mList != null) {
            mList.clear();
            mList.addAll(categories);
            mActualPosition = actualPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only that one row. mActualPosition is not changed here, so the row's colour still
     * follows the index set earlier.
     */
    public void onRefresh(int actualPosition) {
        notifyItemChanged(actualPosition);
    }
}
