/*
 * RecyclerView adapter that shows DataItem rows, each bound as a DiscountItem, with an image,
 * name, partner, one data line, and share and favorite controls. onCreateViewHolder attaches image
 * and share handlers only for listeners already set. It always attaches a favorite handler, which
 * calls ItemManager.accionInFavorites and locks the cell through cellEnable until a callback
 * arrives. onBindViewHolder resets the recycled holder, starts a Glide load that also keeps the
 * bitmap for sharing, and shows the favorite control only when Storage holds a non-empty app
 * token. isBoundTo lets the favorite callbacks tell whether a holder now shows another item.
 */
package com.sylatix.clubpersonal.adapter.gallery;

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
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemGalleryAdapter extends RecyclerView.Adapter<ItemGalleryAdapter.MyViewHolder> {

    private static final String TAG = "GAL_ADPT";

    /**
     * Holds one row's views plus per-row state, mBitmap and cellEnable; onBindViewHolder resets
     * both because holders are reused for other items.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        View itemViewContainer = null;
        /**
         * Set only when Glide delivers a BitmapDrawable for this row; it stays null before that or
         * after a failed load, and the share listener receives it unchanged.
         */
        Bitmap mBitmap;

        // Disabled while a favorite request is in progress
        boolean cellEnable = true;

        RelativeLayout imageBox;
        ImageView imageView;

        RelativeLayout imageLoadingCell;
        RelativeLayout shareBox;
        RelativeLayout favoriteBox;
        ImageView favoriteImg;

        TextView itemName;
        TextView itemPartner;
        TextView itemClassicData;
        TextView itemBlackData;
        TextView itemBlackType;

        public MyViewHolder(View view) {
            super(view);
            itemViewContainer = view;
            imageBox = view.findViewById(R.id.image_box);
            imageView = view.findViewById(R.id.image);

            imageLoadingCell = view.findViewById(R.id.image_loading_cell);

            shareBox = view.findViewById(R.id.share_box);
            favoriteBox = view.findViewById(R.id.favorite_box);

            favoriteImg = view.findViewById(R.id.favorite_icon);

            itemName = view.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoLightFont);

            itemPartner = view.findViewById(R.id.item_partner);
            itemPartner.setTypeface(FontsHelper.getInstance().robotoBoldFont);

            // classic_data shows either classicData or blackData, as chosen in onBindViewHolder.
            itemClassicData = view.findViewById(R.id.classic_data);
            itemClassicData.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
    }

    private RequestManager glide;
    private OnItemClickListener mOnItemClickListener;
    private OnItemShareListener mOnItemShareListener;
    private OnFavoriteListener mOnItemFavoriteListener;
    /**
     * The constructor replaces this empty starting list with a mutable ArrayList, which onRefresh
     * clears and refills in place.
     */
    private List<DataItem> dataItems = Collections.emptyList();;


    public ItemGalleryAdapter(RequestManager glide) {

        this.glide = glide;
        dataItems = new ArrayList<>();
    }

    /**
     * Must be called before holders are created: onCreateViewHolder checks this listener only
     * then, so holders made earlier never get an image tap handler.
     */
    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Same timing rule as the click listener: holders created before this call get no share
     * handler.
     */
    public void setOnItemShareListener(final OnItemShareListener mOnItemClickListener) {
        this.mOnItemShareListener = mOnItemClickListener;
    }

    /**
     * Read only when a favorite request fails, so unlike the other two listeners it can be set at
     * any time.
     */
    public void setmOnItemFavoriteListener(final OnFavoriteListener mOnItemClickListener) { this.mOnItemFavoriteListener = mOnItemClickListener; }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_gallery_item, parent, false);

        final MyViewHolder holder = new MyViewHolder(itemView);

        if(mOnItemClickListener != null) {
            try {
                holder.imageBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (holder.cellEnable) {
                                // For a holder with NO_POSITION, get(-1) throws and the catch
                                // turns the tap into a no-op.
                                final DataItem item = dataItems.get(holder.getAdapterPosition());
                                Log.e(TAG, " IMAGE: position" + holder.getAdapterPosition());
                                mOnItemClickListener.onItemClick(view, holder.getAdapterPosition());
                            }
                        } catch (Throwable throwable) {
                        }
                    }
                });
            } catch (Throwable throwable) {
            }
        }
        if(mOnItemShareListener != null) {
            try {
                holder.shareBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (holder.cellEnable) {
                                Log.e(TAG, "shareBox.....");
                                // No NO_POSITION check is made here, so the position passed may be
                                // -1.
                                mOnItemShareListener.onItemShare(view, holder.getAdapterPosition(), holder.mBitmap);
                            }

                        } catch (Throwable throwable) {
                        }
                    }
                });
            } catch (Throwable throwable) {

            }
        }

        // Attached to every holder; onBindViewHolder sets favoriteBox to GONE when there is no app
        // token, and a GONE view receives no taps.
        holder.favoriteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both conditions are tested before the lock is taken, so a tap on a holder with
                // no position neither locks the cell nor starts a request.
                if (holder.cellEnable && holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                    Log.e(TAG, "favorite box!.....");
                    // Cleared before the request, so image, share and favorite taps are ignored
                    // until a callback or the next bind sets it back to true.
                    holder.cellEnable = false;
                    DataItem data = dataItems.get(holder.getAdapterPosition());

                    // Only a DiscountItem starts the request; the loading overlay and loading icon
                    // stay up until a callback or a rebind.
                    if (data instanceof DiscountItem) {
                        final DiscountItem dicountItem = (DiscountItem) data;

                        holder.imageLoadingCell.setVisibility(View.VISIBLE);
                        holder.favoriteImg.setImageResource(R.drawable.ic_favorite_loading);

                        // The icon chosen in both callbacks follows dicountItem.isFavorite as it
                        // stands when the callback runs.
                        ItemManager.getInstance().accionInFavorites(dicountItem, new ICallback() {
                            @Override
                            public void onSuccessRequest(BaseResponse response) {
                                // If the holder now shows another item or has no position, the
                                // views are left alone, because the next bind resets them for
                                // whatever item it shows.
                                if (!isBoundTo(holder, dicountItem)) {
                                    return;
                                }
                                holder.cellEnable = true;
                                holder.imageLoadingCell.setVisibility(View.GONE);
                                if (dicountItem.isFavorite){
                                    holder.favoriteImg.setImageResource(R.drawable.ic_favorite_on);
                                }else{
                                    holder.favoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
                                }
                            }

                            @Override
                            public void onErrorRequest(BaseResponse response) {
                                Log.e(TAG, "Error in favorites accion");
                                Log.e(TAG, response.message);
                                // Same guard as on success, but the favorite listener below is
                                // still notified even when the holder has moved on.
                                if (isBoundTo(holder, dicountItem)) {
                                    holder.cellEnable = true;
                                    holder.imageLoadingCell.setVisibility(View.GONE);
                                    holder.favoriteImg.setImageResource(dicountItem.isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_white_off);
                                }
                                if(mOnItemFavoriteListener != null){
                                    // getAdapterPosition() is read at callback time, so it may be
                                    // -1 or another row's position if the holder was reused.
                                    mOnItemFavoriteListener.onFavoriteAction(v,holder.getAdapterPosition());
                                }
                            }
                        });



                }
            }
        }
        });

        return holder;
    }

    /**
     * Casts every item to DiscountItem, so any other DataItem in the list throws
     * ClassCastException here. The order is: reset per-row state, then the image, the texts, and
     * finally the favorite control.
     */
    @Override
    public void onBindViewHolder(final ItemGalleryAdapter.MyViewHolder holder, final int position) {

        final DiscountItem dataItem = (DiscountItem) dataItems.get(position);

        // Clears a lock and overlay left by a favorite request for the item this holder showed
        // before.
        holder.cellEnable = true;
        holder.imageLoadingCell.setVisibility(View.GONE);
        holder.mBitmap = null;
        // Cancels any Glide load still running for the previous item, so its listener cannot later
        // set this row's mBitmap or scale type.
        glide.clear(holder.imageView);
        // Se deja configurada la imagen por default.
        holder.imageBox.setVisibility(View.VISIBLE);
        holder.imageView.setImageResource(R.drawable.ic_default_img);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // -1 means no local drawable; when imgUrl is also set, Glide's placeholder replaces this
        // resource while the URL loads.
        if(dataItem.resourceId != -1){
            holder.imageView.setImageResource(dataItem.resourceId);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (dataItem.imgUrl != null && !dataItem.imgUrl.isEmpty()) {
            glide.load(dataItem.imgUrl)
                    .listener(new RequestListener<Drawable>(){
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "ERROR");
                            // The error drawable is ic_default_img, so the scale type returns to
                            // CENTER_INSIDE as for the default image; returning false lets Glide
                            // show that error drawable.
                            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e(TAG, "OK");
                            // CENTER_CROP fills the box with the loaded image, matching how a
                            // local resource is shown.
                            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Only a BitmapDrawable gives a bitmap to keep.
                            if (resource instanceof BitmapDrawable) {
                                holder.mBitmap = ((BitmapDrawable)resource).getBitmap();
                            }
                            return false;
                        }
                    })
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                                .error(R.drawable.ic_default_img)
                    ).into(holder.imageView);
        }
        // A null or empty value leaves the TextView empty.
        holder.itemName.setText("");
        holder.itemPartner.setText("");
        holder.itemClassicData.setText("");
        if (dataItem.name != null && !dataItem.name.isEmpty()) {
            holder.itemName.setText((dataItem.name));
        }
        if (dataItem.partnerName != null && !dataItem.partnerName.isEmpty()) {
            holder.itemPartner.setText((dataItem.partnerName));
        }
        if (dataItem.classicData != null && !dataItem.classicData.isEmpty()) {
            holder.itemClassicData.setText(dataItem.classicData);
        }
        // blackData is written to the same TextView after classicData, so it wins when both are
        // non-empty. For example, classicData "10%" with blackData "20%" shows "20%".
        if (dataItem.blackData != null && !dataItem.blackData.isEmpty()) {
            holder.itemClassicData.setText(dataItem.blackData);
        }

        String userType = Storage.getInstance().getUserType();
        if (userType != null && !userType.isEmpty()){
            holder.itemViewContainer.getResources();
            userType.equals("CLASSIC");
        }

        String appToken = Storage.getInstance().getAppToken();
        // With no app token the favorite control is GONE; otherwise its icon mirrors isFavorite
        // for this item.
        if (appToken != null && !appToken.isEmpty()){
            holder.favoriteBox.setVisibility(View.VISIBLE);
            if(dataItem.isFavorite){
                holder.favoriteImg.setImageResource(R.drawable.ic_favorite_on);
            }else{
                holder.favoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
            }
        }else{
            holder.favoriteBox.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    /**
     * Compares with == rather than equals, so it holds only for the very same object; after
     * onRefresh supplies new objects, pending callbacks fail it even when the data is equal. The
     * size check keeps get() in range if the list shrank after the position was assigned.
     */
    private boolean isBoundTo(MyViewHolder holder, DataItem item) {
        int pos = holder.getAdapterPosition();
        return pos != RecyclerView.NO_POSITION && pos < dataItems.size() && dataItems.get(pos) == item;
    }

    /**
     * Clears and refills the list in place, then notifyDataSetChanged rebinds the visible rows. A
     * null dataList makes addAll throw after the clear, leaving the list empty with no notify.
     */
    public void onRefresh(List<DataItem> dataList) {
        if (dataItems != null) {
            dataItems.clear();
            dataItems.addAll(dataList);
            notifyDataSetChanged();
        }
    }
}
