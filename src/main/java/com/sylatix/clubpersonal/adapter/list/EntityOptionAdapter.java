/*
 * Shows a list of EntityOption values in a RecyclerView where the first row is drawn as a header
 * and every later row as an option with a selected or unselected icon. The caller fills the list
 * through onRefresh(List), and can redraw one row with onRefresh(int) after changing that item's
 * selected flag. getItemViewType picks the row kind from the position, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder picks the setup method from the holder class. Option
 * clicks report the holder's current adapter position to the listener from setOnItemClickListener.
 * That listener is checked only when a holder is created, so it must be set before rows are built.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.EntityOption;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class EntityOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "EntityOptADP";
    /**
     * The adapter owns this list; onRefresh copies the caller's elements into it, so later changes
     * to the list the caller passed do not show until the next refresh.
     */
    private List<EntityOption> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private EntityOption mItemSelected;

    /**
     * OnItemClickListener setter
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view type comes from getItemViewType: the header for position 0 and an option
        // otherwise. Any other value returns a null holder.
        switch (viewType) {
            case ConstantsUtil.TYPE_OPTION_ITEM: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_entity_option, parent, false);
                // Declared final so the click listener can ask this holder for its position at the
                // moment of the click.
                final ViewHolder myHolder = new ViewHolder(v);
                holder = myHolder;
                if(mOnItemClickListener != null) {
                    try{
                        myHolder.entityViewContainer.setOnClickListener(new View.OnClickListener () {
                            @Override
                            public void onClick(View v) {
                                try{
                                    Log.e(TAG, "holder.entityViewContainer click...");
                                    // The position is read at click time rather than captured at
                                    // bind time, so it stays correct after rows move; RecyclerView
                                    // returns NO_POSITION for a row that is being removed.
                                    mOnItemClickListener.onItemClick(v, myHolder.getAdapterPosition());
                                } catch(Throwable t) { Log.e(TAG, "Option click handling failed", t); }
                            }
                        });
                    } catch(Throwable t) { }
                }
                break;
            }
            case ConstantsUtil.TYPE_OPTION_HEADER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_entity_header_option, parent, false);
                holder = new ViewHeaderHolder(v);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches read the same list, so the header row also uses mList.get(0), and that
        // element's name becomes the header title.
        if( holder instanceof ViewHeaderHolder) {
            setupViewHeader(holder, position, mList.get(position));
        } else if( holder instanceof ViewHolder){
            setupView(holder, position, mList.get(position));
        }
    }

    /**
     * Populate item views
     */
    private void setupView(RecyclerView.ViewHolder holder, int position, EntityOption item) {
        ViewHolder holder2 = (ViewHolder) holder;

        // The icon's tag stores the bound position so code that handles the icon can find its row.
        holder2.entityIcon.setTag(position);
        holder2.entityTitle.setTypeface( FontsHelper.getInstance().robotoRegularFont );
        holder2.entityTitle.setText(item.name);

        // Both branches set an image, so a recycled holder never keeps the previous row's
        // selection icon.
        if(item.selected) {
            holder2.entityIcon.setImageResource(R.drawable.ic_filter_selected);
        } else {
            holder2.entityIcon.setImageResource(R.drawable.ic_filter_unselected);
        }
    }

    /**
     * Header setup
     */
    private void setupViewHeader(RecyclerView.ViewHolder holder,int position, EntityOption item) {
        ViewHeaderHolder holder2 = (ViewHeaderHolder) holder;

        // The header container is tagged with its position, as the option icon is in setupView.
        holder2.entityViewContainer.setTag(position);
        holder2.entityTitle.setText(item.name);
    }

    /**
     * @return the total number of items in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Refresh All
     */
    public void onRefresh( List<EntityOption> newList ) {
        // Clears and refills the same list in place, then redraws every row, because old and new
        // contents are not compared; a null newList makes addAll throw.
        if(mList != null) {
            mList.clear();
            mList.addAll(newList);
            notifyDataSetChanged();
        }
    }


    /**
     * Refresh single row
      */
    public void onRefresh( int position ) {
        // Only redraws the row, so the caller must already have changed the item at that position,
        // such as its selected flag.
        notifyItemChanged(position);
    }


    /**
     * The first row is the header, the rest are options.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: 4 items give a header and three options.
        return (position == 0 ? ConstantsUtil.TYPE_OPTION_HEADER : ConstantsUtil.TYPE_OPTION_ITEM);
    }

    /**
     * The ViewHolder class includes all required resources
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View entityViewContainer = null;
        public TextView entityTitle;
        public ImageView entityIcon;

        public ViewHolder(View view) {
            super(view);

            // The whole row view becomes the click target in onCreateViewHolder, so a tap anywhere
            // on the row selects the option.
            this.entityViewContainer = view;
            this.entityTitle = (TextView) view.findViewById( R.id.entity_title );
            this.entityIcon = (ImageView) view.findViewById(R.id.entity_img);

        }
    }


    public static class ViewHeaderHolder extends RecyclerView.ViewHolder {
        public View entityViewContainer = null;
        public TextView entityTitle;

        public ViewHeaderHolder(View view) {
            super(view);

            this.entityViewContainer = view;
            this.entityTitle = (TextView) view.findViewById( R.id.entity_title );
        }
    }

}
