/*
 * Shows user preference options as rows with an image, an optional text and a selected overlay,
 * and reports taps on the item box to a listener. Taps are wired once per holder in
 * onCreateViewHolder and resolve the row through the current adapter position. setupView maps each
 * UserPreference onto its row. onRefresh replaces the list and redraws every row.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list of PreferenceItems.
 *
 */
public class PreferenceItemAdapter extends RecyclerView.Adapter<PreferenceItemAdapter.ViewHolder> {

    private static final String TAG = "PreferADP";
    private Context ctx;

    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Owned by the adapter. onRefresh copies items into it and does not keep the caller's list.
     */
    private List<UserPreference> mList = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public RelativeLayout mPrefItemBox;
        public ImageView mPrefItemImg;
        public RelativeLayout mPrefItemSelected;
        public TextView mPrefItemTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            itemViewContainer = itemView;
            mPrefItemBox = (RelativeLayout)itemView.findViewById(R.id.pref_item_box);
            mPrefItemImg = (ImageView)itemView.findViewById(R.id.pref_item_img);
            mPrefItemSelected = (RelativeLayout)itemView.findViewById(R.id.pref_item_selected);
            mPrefItemTxt = (TextView)itemView.findViewById(R.id.pref_item_txt);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ctx = viewGroup.getContext();
        View v = LayoutInflater.from(ctx).inflate(R.layout.adapter_preference_item, viewGroup, false);

        final ViewHolder holder = new ViewHolder(v);
        holder.mPrefItemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything thrown here, including when no listener has been set, is printed and
                // swallowed, so the tap has no further effect.
                try{
                    Log.e(TAG, "holder.itemBox click...");
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }catch (Throwable t){ t.printStackTrace();}
            }
        });

        return  holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder dateItem, int position) {
        // Positions outside the list are left unbound.
        if (position<mList.size()) setupView(dateItem, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void setupView(ViewHolder holder, int position, UserPreference item) {
        // resourceImg is an image resource id. FIT_CENTER scales the whole image to fit inside the
        // view.
        holder.mPrefItemImg.setImageResource(item.resourceImg);
        holder.mPrefItemImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 marks an item without a text resource. The text view is then cleared in this bind.
        if(item.resourceText1 != -1)
        {
            holder.mPrefItemTxt.setText(item.resourceText1);
        }
        else
        {
            holder.mPrefItemTxt.setText("");
        }

        // The overlay shows only for answered items. It is hidden explicitly otherwise, so a
        // recycled row does not keep it.
        if(item.answer)
        {
            holder.mPrefItemSelected.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mPrefItemSelected.setVisibility(View.GONE);
        }
    }

    /**
     * mList is never null here. Items are copied into the adapter's list and every row is rebound.
     */
    public void onRefresh(List<UserPreference> games)
    {
        if(mList != null)
        {
            mList.clear();
            mList.addAll(games);
            notifyDataSetChanged();
        }
    }
    /**
     * Rebinds one row after its item was changed in place.
     */
    public void onRefresh(int index)
    {
        notifyItemChanged(index);
    }
}
