/*
 * Shows a list of SalePoint entries in a RecyclerView, one row per entry with an icon, a title and
 * a subtitle built from the entry's address. onRefresh(List) swaps in a whole new list and redraws
 * every row, while onRefresh(int) redraws one row. onBindViewHolder hands each row's SalePoint to
 * setupView, which fills the texts.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.model.Address;
import com.sylatix.clubpersonal.model.SalePoint;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class SalePointAdapter extends RecyclerView.Adapter<SalePointAdapter.ViewHolder> {

    private static final String TAG = "SalePointADP";

    /**
     * Owned by the adapter: onRefresh copies the caller's items into this list rather than keeping
     * the caller's list, so later changes to that list are not shown until the next refresh.
     */
    private List<SalePoint> mList = new ArrayList<>();

    private SalePoint mItemSelected;

    /**
     * Constructor
     */

    public SalePointAdapter() {
    }

    @Override
    public SalePointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.adapter_sale_point_item, parent, false);

        SalePointAdapter.ViewHolder viewHolder = new SalePointAdapter.ViewHolder(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(SalePointAdapter.ViewHolder holder, int position) {

        final int currrentPosition = position;

        // setup layout
        setupView(holder, currrentPosition, mList.get(position));
    }

    /**
     * The title is the route, then a space and the number; the subtitle is the province, then a
     * comma and the locality; each part is skipped when empty. For route "Mayo", number "120",
     * province "Norte" and locality "Centro" the row reads "Mayo 120" over "Norte, Centro". With
     * an empty route the title reads " 120", keeping the leading space. Without an address both
     * texts are set to empty, so a recycled row shows no stale text.
     */
    private void setupView(SalePointAdapter.ViewHolder holder, int position, SalePoint salePoint) {

        String title = "";
        String subTitle = "";

        holder.itemIcon.setVisibility(View.VISIBLE);
        holder.itemIcon.setTag(position);
        holder.itemTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        holder.itemSubTitle.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        Address address = salePoint.address;
        // Once an address exists, its four fields must be non-null, since isEmpty is called on
        // each one.
        if(address != null) {
            if(!salePoint.address.route.isEmpty()) {
                title += salePoint.address.route;
            }

            if(!salePoint.address.number.isEmpty()) {
                title += " "+salePoint.address.number ;
            }

            if(!salePoint.address.province.isEmpty()) {
                subTitle += salePoint.address.province;
            }

            if(!salePoint.address.locality.isEmpty()) {
                subTitle += ", "+salePoint.address.locality;
            }

        }

        holder.itemTitle.setText(title);
        holder.itemSubTitle.setText(subTitle);
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer               = null;
        public ImageView itemIcon                   = null;
        public TextView itemTitle                   = null;
        public TextView itemSubTitle                = null;


        public ViewHolder(View view) {
            super(view);

            itemViewContainer = view;

            // Stores references to views
            itemIcon = view.findViewById(R.id.item_icon);
            itemTitle = view.findViewById(R.id.item_title);
            itemSubTitle = view.findViewById(R.id.item_subtitle);
        }
    }


    /**
     * Support functions.
     */

    // replaces the list of sale points
    public void onRefresh(List<SalePoint> list)  {

        if (mList != null) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    // updates item in an index
    public void onRefresh(int index)  {

        notifyItemChanged(index);
    }

}
