/*
 * Lists FAQ entries as question rows whose answer box expands or collapses when the row is tapped,
 * with the change animated across the RecyclerView passed to the constructor. Each bind resets the
 * row to collapsed, with a right arrow and the item view deactivated. Expansion therefore lives
 * only in the views and is lost when a row is recycled or the data is refreshed. onRefresh(List)
 * replaces the whole list, and onRefresh(int) redraws one row, which also collapses it.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.model.FaqData;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private static final String TAG = "FaqADP";
    private List<FaqData> mList = new ArrayList<>();
    private FaqData mItemSelected;
    private RecyclerView mRecyclerView;

    private static final int UNSELECTED = -1;

    /**
     * The RecyclerView is kept only as the scene root for the expand and collapse transition, so
     * every row moving in the list is animated.
     */
    public FaqAdapter( RecyclerView recyclerView ) {
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_faq_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        setupView(holder, position, mList.get(position));
    }

    private void setupView(final ViewHolder holder, int position, final FaqData item) {
        Log.e(TAG, "setupView: position: "+ position);

        // Every visible property is reset because holders are recycled; without this, an answer
        // expanded in another row could appear open here.
        holder.itemIcon.setVisibility(View.VISIBLE);
        holder.itemIcon.setTag(position);
        holder.itemQuestion.setText(item.question);
        holder.itemResponse.setText(item.response);
        holder.responseBox.setVisibility(View.GONE);
        holder.itemIcon.setImageResource(R.drawable.ic_right_arrow_grey);
        holder.itemView.setActivated(false);

        // A listener is set on every bind; setOnClickListener replaces the earlier one, so a
        // recycled row keeps a single handler.
        holder.itemViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "click");

                // True when the answer is currently hidden, so the tap should expand it; the same
                // flag then chooses the arrow and the activated state.
                boolean isVisible = (holder.responseBox.getVisibility() == View.GONE);

                // apply transition
                ChangeBounds transition = new ChangeBounds();
                // The same 125 ms duration is used for both expanding and collapsing.
                transition.setDuration(125);

                if(isVisible) {
                    holder.responseBox.setVisibility(View.VISIBLE);
                    holder.itemIcon.setImageResource(R.drawable.ic_down_arrow_grey);
                } else {
                    holder.responseBox.setVisibility(View.GONE);
                    holder.itemIcon.setImageResource(R.drawable.ic_right_arrow_grey);
                }

                // Called right after the visibility change and before the next layout pass, so
                // ChangeBounds animates rows from their old bounds to their new ones.
                TransitionManager.beginDelayedTransition(mRecyclerView, transition);
                // The activated state follows expansion, so drawables that depend on state can
                // show an open row.
                holder.itemView.setActivated(isVisible);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Refresh All
     */
    public void onRefresh( List<FaqData> newList ) {

        // Replaces the content in place and redraws all rows, which collapses every open answer; a
        // null newList makes addAll throw.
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
        notifyItemChanged(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public ImageView itemIcon;
        public TextView itemQuestion;
        public TextView itemResponse;
        public RelativeLayout responseBox;
        public View itemSeparator;

        public ViewHolder(View view) {
            super(view);

            this.itemViewContainer = view;
            this.itemIcon = (ImageView) view.findViewById( R.id.item_icon );
            this.itemQuestion = (TextView) view.findViewById( R.id.item_question );
            // Fonts are applied once when the holder is created, not on every bind.
            this.itemQuestion.setTypeface(FontsHelper.getInstance().robotoBoldFont );
            this.itemResponse = (TextView) view.findViewById( R.id.item_response );
            this.itemResponse.setTypeface(FontsHelper.getInstance().robotoRegularFont );
            this.responseBox = (RelativeLayout) view.findViewById(R.id.response_box);
            this.itemSeparator = (View) view.findViewById(R.id.item_separator);
        }
    }
}
