/*
 * Shows a list of strings in a RecyclerView and colours one row as selected. The selected index
 * lives in mActualPosition and is set through onRefresh(int, List). Each time a row binds,
 * setupView paints that row with colorFilterOn and every other row with colorFilterOff. A tap
 * recolours the tapped row and reports its position to the OnItemClickListener.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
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

public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder> {

    private static final String TAG = "StringADP";

    private List<String> mList = new ArrayList<>();
    /**
     * -1 means no row is selected; any other value is compared with the bound position, so an
     * index past the end of the list simply highlights nothing.
     */
    private int mActualPosition = -1;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Constructor
     */

    public StringAdapter() {
    }

    /**
     * Must be called before the RecyclerView creates its holders: onCreateViewHolder wires the
     * click only when a listener is already set, so holders made earlier never report taps.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public StringAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.adapter_string_list, parent, false);

        final StringAdapter.ViewHolder viewHolder = new StringAdapter.ViewHolder(view);

        if(mOnItemClickListener != null) {

            try {

                viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            Log.e(TAG,"holder.itemBox click...");

                            // Only the tapped row turns colorFilterOn here. mActualPosition is not
                            // changed, so when this row or the previously selected one is rebound,
                            // setupView repaints them from mActualPosition instead.
                            viewHolder.itemTitle.setTextColor(viewHolder.itemTitle.getResources().getColor(R.color.colorFilterOn));
                            // getAdapterPosition gives the row's index at tap time and can be
                            // RecyclerView.NO_POSITION (-1) while a data change is still waiting
                            // for layout.
                            mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());

                        } catch (Throwable tr) {
                            Log.e(TAG, "holder.itemBox click failed", tr);

                        }
                    }
                });
            } catch (Throwable throwable) {

            }

        }



        return viewHolder;
    }


    @Override
    public void onBindViewHolder(StringAdapter.ViewHolder holder, int position) {

        // setup layout
        setupView(holder, position, mList.get(position));
    }

    private void setupView(StringAdapter.ViewHolder holder, int position, String string) {

        holder.itemTitle.setTag(position);
        holder.itemTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        holder.itemTitle.setText(string);

        Log.e(TAG,"mActualPosition:"+mActualPosition+" position:"+position);

        // Both colours are set on every bind because holders are recycled; without the else branch
        // a reused row would keep the selected colour.
        if((mActualPosition != -1) && (position == mActualPosition)) {
            holder.itemTitle.setTextColor(holder.itemTitle.getResources().getColor(R.color.colorFilterOn));
        } else {
            holder.itemTitle.setTextColor(holder.itemTitle.getResources().getColor(R.color.colorFilterOff));
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemBox                         = null;
        public TextView itemTitle                   = null;


        public ViewHolder(View view) {
            super(view);

            itemBox = view;
            itemTitle = view.findViewById(R.id.item_title);
        }
    }

    /**
     * Support functions.
     */

    // replaces the list of strings
    public void onRefresh(List<String> list)  {

        if (mList != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Replaces the items and the selected index together; pass -1 to clear the selection. The
     * caller's list must not be null, as addAll would throw.
     */
    public void onRefresh(int selectedPosition, List<String> list)  {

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
