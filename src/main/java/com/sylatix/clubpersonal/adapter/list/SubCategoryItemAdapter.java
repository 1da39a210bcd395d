/*
 * Lists DataItem names in a RecyclerView with a radio button per row and keeps at most one radio
 * checked. Selection is tracked in two places. mActualPosition is what setupView uses to check or
 * uncheck each row on bind. lastCheckedRB is the radio that a new tap must uncheck directly,
 * because rows already on screen are not rebound. Taps on the radio or on the whole row update
 * both and report the position to the OnItemClickListener, and onRefresh(int, List) sets the
 * selection from outside.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryItemAdapter extends RecyclerView.Adapter<SubCategoryItemAdapter.ViewHolder> {

    private static final String TAG = "CategoryADP";

    private List<DataItem> mList = new ArrayList<>();
    /**
     * -1 means nothing is selected; both click handlers and onRefresh(int, List) write this value,
     * and setupView reads it.
     */
    private int mActualPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Holds the radio view of the last clicked or selected row, not a position. A recycled holder may later
     * show a different item with the same view.
     */
    private RadioButton lastCheckedRB   = null;

    /**
     * Constructor
     */

    public SubCategoryItemAdapter() {
    }

    /**
     * Set this before the holders are created: only holders made after it get click handlers, and
     * without a listener rows cannot be selected by tapping at all.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public SubCategoryItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.adapter_category_list, parent, false);

        final SubCategoryItemAdapter.ViewHolder viewHolder = new SubCategoryItemAdapter.ViewHolder(view);

        if(mOnItemClickListener != null) {

            try {

                viewHolder.itemRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // The radio widget checks itself on tap, so only the previous radio
                            // needs clearing. For a tap on row 5 after row 2, row 2's radio is
                            // unchecked, lastCheckedRB becomes row 5's radio and mActualPosition
                            // becomes 5.
                            if ((lastCheckedRB != null) && (lastCheckedRB != viewHolder.itemRadio)) {

                                lastCheckedRB.setChecked(false);
                            }

                            lastCheckedRB = viewHolder.itemRadio;
                            mActualPosition = viewHolder.getAdapterPosition();

                            // reports the whole item view, not the radio button
                            mOnItemClickListener.onItemClick(view, viewHolder.getAdapterPosition());

                        } catch (Throwable tr) {
                            Log.e(TAG, tr.getMessage());
                        }
                    }
                });

                viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            Log.e(TAG,"holder.itemBox click...");

                            // A tap outside the radio does not toggle it, so it is checked here
                            // before the previous one is cleared, matching the radio path above.
                            viewHolder.itemRadio.setChecked(true);

                            if ((lastCheckedRB != null) && (lastCheckedRB != viewHolder.itemRadio)) {

                                lastCheckedRB.setChecked(false);
                            }

                            lastCheckedRB = viewHolder.itemRadio;
                            // Storing the index keeps the choice when the row scrolls off and is
                            // rebound. getAdapterPosition can be -1 while a data change is
                            // pending, which setupView treats as no selection.
                            mActualPosition = viewHolder.getAdapterPosition();

                            mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());

                        } catch (Throwable tr) {
                            Log.e(TAG, "item click failed", tr);
                        }
                    }
                });

            } catch (Throwable throwable) {

            }

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(SubCategoryItemAdapter.ViewHolder holder, int position) {

        // setup layout
        setupView(holder, position, mList.get(position));
    }

    private void setupView(SubCategoryItemAdapter.ViewHolder holder, int position, DataItem data) {

        holder.itemTitle.setTag(position);
        holder.itemTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        holder.itemTitle.setText(data.name);

        Log.e(TAG,"mActualPosition:"+mActualPosition+" position:"+position);

        // Each bind sets the radio both ways because holders are recycled. The selected row also
        // becomes lastCheckedRB, so the next tap can uncheck it even if it was never tapped, as
        // after onRefresh(int, List).
        if((mActualPosition != -1) && (position == mActualPosition)) {

            holder.itemRadio.setChecked(true);
            lastCheckedRB = holder.itemRadio;

        } else {
            holder.itemRadio.setChecked(false);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemBox                         = null;
        public TextView itemTitle                   = null;
        public RadioButton itemRadio                = null;

        public ViewHolder(View view) {
            super(view);

            itemBox = view;
            itemTitle = view.findViewById(R.id.item_title);
            itemRadio = view.findViewById(R.id.item_radio);
        }
    }

    /**
     * Support functions.
     */

    // replaces the list of categories
    public void onRefresh(List<DataItem> list)  {

        if (mList != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Replaces the items and the selected index in one step, then rebinds all rows; lastCheckedRB
     * is refreshed only when the selected row itself gets bound.
     */
    public void onRefresh(int selectedPosition, List<DataItem> list)  {

        if (mList != null) {
            mList.clear();
            mList.addAll(list);
            mActualPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    // updates item in an index
    public void onRefresh(int index)  {

        notifyItemChanged(index);
    }

}
