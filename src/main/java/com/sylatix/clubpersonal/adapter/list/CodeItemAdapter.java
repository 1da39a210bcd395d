/*
 * Shows coupon codes as rows with an image, discount name, partner and code, and adds one blank
 * trailing row for paging whose binding asks the owner for the next page. onRefresh replaces the
 * list, and getItemCount decides whether the trailing row exists. onBindViewHolder either fills a
 * real row through setupView or hides the trailing row and calls the next-page listener. Images
 * come from a local resource or are loaded by the injected Glide RequestManager. The loaded bitmap
 * is kept on the holder so the share listener receives it with the row's position.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class CodeItemAdapter extends RecyclerView.Adapter<CodeItemAdapter.ViewHolder> {

    private final static String TAG = "CodeItemADP";

    private List<CouponCodeItem> mList = null;

    private CouponCodeItem mItemSelected;

    private OnItemClickListener mOnItemClickListener;
    private OnItemShareListener mOnItemShareListener;

    private OnNextPageListener mOnNextPageListener;
    /**
     * Read by getItemCount; together with a non-empty list it adds the trailing paging row.
     */
    private boolean thereAreMoreItems = false;

    private RequestManager glide;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemShareListener(OnItemShareListener mOnItemShareListener) {
        this.mOnItemShareListener = mOnItemShareListener;
    }

    public void setOnNextPageListener(OnNextPageListener mOnNextPageListener) {
        this.mOnNextPageListener = mOnNextPageListener;
    }

    /**
     * While true, one more row than the codes asks for the next page when it is bound.
     */
    public void setThereAreMoreItems(boolean thereAreMoreItems) {
        this.thereAreMoreItems = thereAreMoreItems;
    }

    public CodeItemAdapter(RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //Build item view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.adapter_item_code, parent, false);

        //Create a holder ref
        final ViewHolder holder = new ViewHolder(itemView);

        //Add on item click listener
        holder.itemBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.e(TAG, "holder.itemBox click...");
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                } catch (Throwable e) {
                }
            }
        });

        //Add share box listener
        if (mOnItemShareListener != null) {
            try {
                holder.itemShareBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "shareBox.....");
                        // holder.mBitmap stays null until Glide has delivered a BitmapDrawable for
                        // the current binding, so a share tapped earlier passes null.
                        mOnItemShareListener.onItemShare(v, holder.getAdapterPosition(), holder.mBitmap);
                    }
                });
            } catch (Throwable e) {
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: 10 codes with more items pending give 11 rows. Positions 0 to 9 are shown and
        // filled, while position 10 is made invisible and triggers onNext.
        holder.itemViewContainer.setVisibility(position < mList.size() ? View.VISIBLE : View.INVISIBLE);
        if (position < mList.size()) {
            setupView(holder, position, mList.get(position));
        } else {
            //Call on next
            if (mOnNextPageListener != null) {
                // This runs on every bind of the trailing row, so it can fire again if that row is
                // rebound before the next page arrives.
                mOnNextPageListener.onNext();
            }
        }
    }

    private void setupView(final ViewHolder holder, int position, CouponCodeItem code) {
        //Set tag
        holder.itemBox.setTag(position);
        // Dropping the cached bitmap and cancelling any pending Glide request first keeps a load
        // started for a previous item from landing on, or being shared from, this recycled row.
        holder.mBitmap = null;
        glide.clear(holder.itemImg);

        //Set image placeholder
        holder.itemImg.setImageResource(R.drawable.ic_default_img);
        holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        //Set resource
        if (code.resourceId != -1) {
            holder.itemImg.setImageResource(code.resourceId);
            holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        //Load thumb
        if (code.imgUrl != null && !code.imgUrl.isEmpty()) {
            glide
                    .load(code.imgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "ERROR");
                            holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // Returning false lets Glide go on to show the error drawable; the
                            // scale type is set back so that default image sits centred.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e(TAG, "OK");
                            holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Only a BitmapDrawable provides a bitmap for sharing.
                            if (resource instanceof BitmapDrawable) {
                                holder.mBitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                            // Returning false lets Glide put the drawable into itemImg itself.
                            return false;
                        }
                    })
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img).error(R.drawable.ic_default_img))
                    .into(holder.itemImg);
        }

        //Load title
        holder.itemName.setText(code.discountName);

        //Load partner
        holder.itemPartner.setText(code.partnerName);

        //Load code
        holder.itemCodeData.setText(code.code);
    }

    @Override
    public int getItemCount() {
        // The extra row is added only when more items are expected and at least one code is shown,
        // so an empty list never starts paging through a bind.
        return mList.size() + (thereAreMoreItems && !mList.isEmpty() ? 1 : 0);
    }

    //Holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;
        public ImageView itemImg;
        public RelativeLayout itemShareBox;
        public TextView itemName = null;
        public TextView itemPartner;
        public TextView itemCodeData;
        /**
         * Bitmap from the last successful Glide load for this holder, handed to the share
         * listener; reset on each bind.
         */
        public Bitmap mBitmap;

        public ViewHolder(View itemView) {
            super(itemView);
            itemViewContainer = itemView;
            itemBox = itemView.findViewById(R.id.item_box);
            itemImg = (ImageView) itemView.findViewById(R.id.item_img);
            itemShareBox = (RelativeLayout) itemView.findViewById(R.id.share_box);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemPartner = (TextView) itemView.findViewById(R.id.item_partner);
            itemPartner.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemCodeData = (TextView) itemView.findViewById(R.id.code_data);
            itemCodeData.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        }
    }

    public void onRefresh(List<CouponCodeItem> codes) {
        if (mList != null) {
            mList.clear();
            mList.addAll(codes);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds a single row. A position equal to the code count rebinds the trailing row, which
     * calls onNext again.
     */
    public void onRefresh(int position) {
        notifyItemChanged(position);
    }
}
