/*
 * Lists game players; each row shows a name and the player's dni, formatted through a string
 * resource. Only the row at position 0 shows its separator, so a single line appears above the
 * list. onRefresh(List) replaces the content, and onRefresh(int) redraws one row.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.model.GamePlayer;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class GamePlayerAdapter extends RecyclerView.Adapter<GamePlayerAdapter.ViewHolder> {
    private static final String TAG = "PlayerADP";
    private List<GamePlayer> mList = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_game_players, parent, false);
        // The parent's context is stored in the holder so binding can read string resources.
        return new ViewHolder(parent.getContext(), v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        setupView(holder, position, mList.get(position));
    }

    /**
     * Populate item views
     */
    private void setupView( ViewHolder holder, int position, final GamePlayer item) {

        // Visibility is set in both branches because holders are recycled; a holder that once
        // showed position 0 would otherwise keep its separator at other positions.
        if (position == 0) {
            holder.firstSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.firstSeparator.setVisibility(View.GONE);
        }

        holder.playerBox.setTag(position);
        holder.playerName.setText(item.name);
        // game_winners_dni is a format string that takes item.dni as its argument.
        holder.playerDNI.setText(holder.ctx.getResources()
                .getString(R.string.game_winners_dni, item.dni));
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
    public void onRefresh( List<GamePlayer> newList ) {
        // Replaces the content in place and redraws every row; a null newList makes addAll throw.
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

    /**
     * The ViewHolder class includes all required resources
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used only to read string resources when a row is bound.
         */
        public Context ctx;
        public View playerViewContainer = null;
        public View playerBox = null;
        public TextView playerName = null;
        public TextView playerDNI = null;
        public View firstSeparator;

        public ViewHolder(Context ctx, View view) {
            super(view);
            this.ctx = ctx;
            this.playerViewContainer = view;
            this.playerBox = view.findViewById( R.id.player_box );
            this.playerName = (TextView) view.findViewById( R.id.name );
            this.playerName.setTypeface(FontsHelper.getInstance().robotoBoldFont );
            this.playerDNI = (TextView) view.findViewById( R.id.dni );
            this.playerDNI.setTypeface(FontsHelper.getInstance().robotoRegularFont );
            this.firstSeparator = (View) view.findViewById(R.id.first_separator);
        }


    }
}
