/*
 * Shows a flat list of strings, one per row, each in the text view of the inflated game-uses
 * layout. The caller hands a new list to onRefresh, which copies it into the adapter's own list
 * and redraws every row. onRefresh(int) redraws one row after the caller changed its data in
 * place.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list of game uses.
 *
 */
public class GameUsesAdapter extends RecyclerView.Adapter<GameUsesAdapter.ViewHolder> {

    private static final String TAG = "UsesADP";
    private List<String> mList = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_game_uses, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        return  holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder dateItem, int position) {
        setupView(dateItem, position, mList.get(position));
    }

    private void setupView(ViewHolder holder, int position, String game) {
        holder.text.setText(game);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void onRefresh(List<String> games)
    {
        // mList is created with the field and never reassigned, so this branch always runs. The
        // strings are copied, so later changes to the caller's list are not seen until the next
        // refresh.
        if(mList != null)
        {
            mList.clear();
            mList.addAll(games);
            notifyDataSetChanged();
        }
    }
    public void onRefresh(int index)
    {
        notifyItemChanged(index);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View usesViewContainer = null;
        public TextView text = null;

        public ViewHolder(View itemView) {
            super(itemView);

            usesViewContainer = itemView;
            text = (TextView)itemView.findViewById(R.id.text);
        }
    }
}
