/*
 * Lists winner entries, each with a name, a validity period and a nested, collapsible list of
 * players, and can append a loading row that asks for the next page. getItemCount adds the loading
 * row after the entries while thereAreMoreItems is true. getItemViewType picks the layout by
 * position, and binding that last position calls the next-page listener. onRefresh replaces all
 * entries, and the caller clears thereAreMoreItems once no pages remain, which removes the loading
 * row. Each row keeps its own player adapter, which setupView refills and collapses on every bind.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.RequestManager;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.model.GameWinnersData;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for list of Games Data.
 *
 */
public class GameWinnersDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "WinDataADP";
    private List<GameWinnersData> mList;
    private RequestManager glide;
    /**
     * While this is true and the list is non-empty, one extra loading row follows the entries.
     */
    private boolean thereAreMoreItems = true;

    private OnNextPageListener mOnNextPageListener;

    public GameWinnersDataAdapter(RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
        dateFormat = new SimpleDateFormat(DATE_FORMAT);
    }

    public void setOnNextPageListener(OnNextPageListener onNextPageListener)
    {
        mOnNextPageListener = onNextPageListener;
    }

    public void setThereAreMoreItems(boolean thereAreMoreItems)
    {
        this.thereAreMoreItems = thereAreMoreItems;
    }

    /**
     * Holds one winner row's views plus its own nested player list. The player adapter and layout
     * manager are created once per holder and reused whenever the row is rebound to another entry.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View dataViewContainer = null;
        public TextView description = null;
        public View dataBox = null;
        public ImageView itemIcon = null;
        private RecyclerView mRecyclerView = null;
        public TextView validTxt = null;

        private GamePlayerAdapter playerAdapter = null;
        private LinearLayoutManager mLinearLayoutManager = null;
        private SwipeRefreshLayout mRefreshLayout = null;
        public Context ctx = null;

        public ViewHolder(Context ctx, View itemView) {
            super(itemView);
            this.ctx = ctx;
            dataViewContainer = itemView;
            dataBox = itemView.findViewById(R.id.data_box);
            itemIcon = (ImageView)itemView.findViewById(R.id.item_icon);
            description = (TextView)itemView.findViewById(R.id.description_txt);
            description.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            validTxt = (TextView)itemView.findViewById(R.id.valid_txt);
            validTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            mRecyclerView = (RecyclerView)itemView.findViewById(R.id.recycler_view);
            mLinearLayoutManager = new LinearLayoutManager(mRecyclerView.getContext());
            mRecyclerView.setLayoutManager(mLinearLayoutManager);

            playerAdapter = new GamePlayerAdapter();
            mRecyclerView.setAdapter(playerAdapter);
            mRecyclerView.setHasFixedSize(true);
        }
    }

    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private SimpleDateFormat dateFormat;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType returns only these two values.
        switch (viewType) {
            // data item row
            case ConstantsUtil.ITEM_WINNER: {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_game_winners_data, viewGroup, false);
                holder = new ViewHolder(viewGroup.getContext(), v);
                break;
            }
            // loading row
            case ConstantsUtil.ITEM_LOADING: {
                Log.e("WinDataADP", "Create Loading --------------------------------");
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_progress, viewGroup, false);
                holder = new LoadingVH(v);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list are entries, and the only position past it is the loading row
        // that getItemCount adds. For example, with 10 entries and more to load, positions 0 to 9
        // are winners and position 10 is loading.
        if (position < mList.size())
            return ConstantsUtil.ITEM_WINNER;
        return ConstantsUtil.ITEM_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < mList.size()) setupView(holder, position, mList.get(position));
        else {
            // Binding the loading row means the list was scrolled to its end, so the listener is
            // asked for the next page. With no listener set nothing happens.
            if (mOnNextPageListener != null) mOnNextPageListener.onNext();
        }
    }

    private void setupView(RecyclerView.ViewHolder gHolder, final int position, GameWinnersData item) {
        final ViewHolder holder = (ViewHolder) gHolder;
        // Stores the bound position on the box. Rebinding overwrites it, so the tag follows the
        // holder through recycling.
        holder.dataBox.setTag(position);
        holder.description.setText(item.name);
        try {
            // Both validity strings must match DATE_FORMAT, dd/MM/yyyy HH:mm:ss. A parse failure,
            // or a string without the space before the time, lands in the catch below and clears
            // the text.
            Date startDate = dateFormat.parse(item.validSince);
            Date endDate = dateFormat.parse(item.validTo);
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);

            int startDay = startCal.get(Calendar.DAY_OF_MONTH);
            int startMonth = startCal.get(Calendar.MONTH);
            int startYear = startCal.get(Calendar.YEAR);

            int endDay = endCal.get(Calendar.DAY_OF_MONTH);
            int endMonth = endCal.get(Calendar.MONTH);
            int endYear = endCal.get(Calendar.YEAR);

            // The displayed parts come from the raw strings, not the parsed dates. The text before
            // the space is the dd/MM/yyyy day, and the first two colon-separated fields after it
            // give HH:mm, dropping the seconds.
            String startDaySplit[] = item.validSince.split(" ");
            String startHourSplit[] = startDaySplit[1].split(":");
            String endDaySplit[] = item.validTo.split(" ");
            String endHourSplit[] = endDaySplit[1].split(":");

            // On the same calendar day, that day is shown once with the start and end times.
            // Otherwise only the start and end days are shown, without times.
            if((endYear == startYear) && (endMonth == startMonth) && (endDay == startDay))
            {
                String desc = holder.ctx.getResources().getString(R.string.game_winners_day_validity,
                        startDaySplit[0], (startHourSplit[0] + ":"+ startHourSplit[1]), (endHourSplit[0] + ":"+ endHourSplit[1]));
                holder.validTxt.setText(desc);
            }
            else
            {
                String desc = holder.ctx.getResources().getString(R.string.game_winners_days_validity,
                        startDaySplit[0], endDaySplit[0]);
                holder.validTxt.setText(desc);

            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to parse validity dates", e);
            holder.validTxt.setText("");
        }

        // A recycled holder may still be expanded from an earlier entry. Each bind therefore
        // refills the players and resets the row to collapsed with a down arrow.
        holder.playerAdapter.onRefresh(item.players);
        holder.mRecyclerView.setVisibility(View.GONE);
        holder.itemIcon.setImageResource(R.drawable.ic_down_arrow_grey);

        holder.itemIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A GONE player list means the row is collapsed, so this click opens it. The arrow
                // and the activated state follow.
                boolean opened = (holder.mRecyclerView.getVisibility() == View.GONE);
                ChangeBounds mTransition = new ChangeBounds();
                mTransition.setDuration(125);

                if(opened)
                {
                    holder.mRecyclerView.setVisibility(View.VISIBLE);
                    holder.itemIcon.setImageResource(R.drawable.ic_up_arrow_grey);
                }
                else
                {
                    holder.mRecyclerView.setVisibility(View.GONE);
                    holder.itemIcon.setImageResource(R.drawable.ic_down_arrow_grey);
                }

                TransitionManager.beginDelayedTransition(holder.mRecyclerView, mTransition);
                holder.itemView.setActivated(opened);
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // An empty list gives zero rows, so no loading row shows and no page request fires before
        // the first refresh. Otherwise one row is added when more items are expected.
        if(mList.size()>0)
            count = mList.size() + ((thereAreMoreItems)?1:0);
        return count;
    }

    public void onRefresh(List<GameWinnersData> data)
    {
        // mList is set in the constructor and never reassigned, so this always runs. The entries
        // are copied and every row is rebound.
        if(mList != null)
        {
            mList.clear();
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }
    public void onRefresh(int index)
    {
        // Rebinds only one row, for when its entry was changed in place.
        notifyItemChanged(index);
    }

    /**
     * Holder for the loading row. Its layout needs no binding.
     */
    public static class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }
}
