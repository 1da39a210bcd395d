/*
 * Binds a mixed list of advertising, partner-group and discount items into one RecyclerView,
 * choosing a layout and holder by each item's class. Images load through the injected Glide
 * RequestManager, with a default image shown first and while loading. Click and share handlers are
 * attached when a holder is created, and each reports the holder's position at click time to the
 * listeners set beforehand. The favorite toggle on discount rows calls ItemManager and uses the
 * holder's cellEnable flag to block further taps until the request answers. onRefresh swaps the
 * list contents and redraws every row.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.sylatix.clubpersonal.model.AdvertisingItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * getItemViewType, onCreateViewHolder and setupView must agree on the mapping from item class to
 * holder class, because setupView casts the holder it receives without checking.
 */
public class DataItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DataItemADP";

    /**
     * Comes from the constructor and starts every image request, and it also cancels pending
     * discount image loads when a holder is rebound.
     */
    private RequestManager glide = null;
    /**
     * Created once in the constructor and then only cleared and refilled, so this reference always
     * points to the same list instance.
     */
    private List<DataItem> mList = null;
    /**
     * Read only when a partner or discount holder is created, so a listener set afterwards reaches
     * only holders created after that point.
     */
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemShareListener mOnItemShareListener = null;
    /**
     * Unlike the click and share listeners, this one is read when a favorite request fails, so
     * setting it late still takes effect.
     */
    private OnFavoriteListener mOnItemFavoriteListener = null;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemShareListener(OnItemShareListener mOnItemShareListener) {
        this.mOnItemShareListener = mOnItemShareListener;
    }

    /**
     * Can be called at any time, because the field is read inside the favorite error callback
     * rather than when holders are created.
     */
    public void setmOnItemFavoriteListener(OnFavoriteListener mOnItemFavoriteListener) {
        this.mOnItemFavoriteListener = mOnItemFavoriteListener;
    }

    /**
     * Starts with an empty list, so getItemCount is 0 and nothing is shown until onRefresh
     * supplies items.
     */
    public DataItemAdapter(RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The cases must match the values from getItemViewType. Any other type would return a
        // null holder.
        switch (viewType) {
            case ConstantsUtil.ITEM_ADVERTISING:
                // attachToRoot is false because RecyclerView adds the row view to the parent
                // itself; the parent is still passed so the layout's params apply.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_advertising, parent, false);
                holder = new AdvertisingViewHolder(v);
                break;

            case ConstantsUtil.ITEM_PARTNER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_partner, parent, false);
                final PartnerViewHolder partnerViewHolder = new PartnerViewHolder(v);
                holder = partnerViewHolder;

                // The listener is checked here rather than at click time, so if no click listener
                // exists when this holder is built, its row never gets a click handler.
                if (mOnItemClickListener != null) {
                    try {
                        partnerViewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e(TAG, "holder.itemBox click...");
                                try {
                                    // getAdapterPosition is read at click time, so inserts or
                                    // moves after binding still report the row's current index; it
                                    // returns NO_POSITION (-1) while the holder is detached or
                                    // pending an update.
                                    mOnItemClickListener.onItemClick(view, partnerViewHolder.getAdapterPosition());
                                } catch (Throwable e) {

                                }
                            }
                        });
                    } catch (Throwable e) {

                    }
                }
                break;

            case ConstantsUtil.ITEM_DISCOUNT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_discount, parent, false);
                final DiscountViewHolder discountHolder = new DiscountViewHolder(v);
                holder = discountHolder;
                if (mOnItemClickListener != null) {
                    try {
                        discountHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // cellEnable is false while this row's favorite request is in
                                    // flight, and taps during that time are dropped.
                                    if (discountHolder.cellEnable) {
                                        Log.e(TAG, "holder.itemBox click...");
                                        mOnItemClickListener.onItemClick(view, discountHolder.getAdapterPosition());
                                    }
                                } catch (Throwable e) {

                                }
                            }
                        });
                    } catch (Throwable e) {

                    }
                }
                if (mOnItemShareListener != null) {
                    try {
                        discountHolder.itemShareBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (discountHolder.cellEnable) {
                                        Log.e(TAG, "shareBox.....");
                                        // itemBitmap is null until Glide delivers a BitmapDrawable
                                        // for the current binding, because setupView clears it on
                                        // every bind.
                                        mOnItemShareListener.onItemShare(view, discountHolder.getAdapterPosition(), discountHolder.itemBitmap);
                                    }
                                } catch (Throwable e) {

                                }
                            }
                        });
                    } catch (Throwable e) {

                    }
                }
                // Wired without checking any listener because the favorite request is made here;
                // mOnItemFavoriteListener is consulted only on error.
                discountHolder.itemFavoriteBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (discountHolder.cellEnable) {
                            Log.e(TAG, "favorite box!.....");
                            // A removed or detached holder yields NO_POSITION, and indexing mList
                            // with -1 would throw, so the tap is ignored.
                            int position = discountHolder.getAdapterPosition();
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            // The guard below covers a list change that leaves a different item
                            // type at this index.
                            DataItem itemD = mList.get(position);
                            if (!(itemD instanceof DiscountItem)) {
                                return;
                            }
                            final DiscountItem discountItem = (DiscountItem) itemD;
                            // Clearing cellEnable blocks the click, share and favorite handlers of
                            // this holder until the request answers; both callbacks set it back to
                            // true while the row still shows this item, and binding resets it.
                            discountHolder.cellEnable = false;
                            // The loading overlay and loading icon stay until one of the callbacks
                            // restores the row.
                            discountHolder.imageLoadingCell.setVisibility(View.VISIBLE);
                            discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_loading);
                            // Both callbacks pick the icon from discountItem.isFavorite as it
                            // stands when the answer arrives, so the icon shows whatever state the
                            // item holds after the request.
                            ItemManager.getInstance().accionInFavorites(discountItem, new ICallback() {
                                @Override
                                public void onSuccessRequest(BaseResponse data) {
                                    // If the holder now shows another item, its views belong to
                                    // that item and are left alone; the next bind resets
                                    // cellEnable and hides the overlay.
                                    if (!isBoundTo(discountHolder, discountItem)) {
                                        return;
                                    }
                                    discountHolder.cellEnable = true;
                                    discountHolder.imageLoadingCell.setVisibility(View.GONE);
                                    if(discountItem.isFavorite){
                                        discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_on);
                                    }else{
                                        discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
                                    }
                                }

                                @Override
                                public void onErrorRequest(BaseResponse data) {
                                    Log.e(TAG, "Error in favorites accion");
                                    // The same bound check as on success, so a recycled row keeps
                                    // the state its new item gave it.
                                    if (isBoundTo(discountHolder, discountItem)) {
                                        discountHolder.cellEnable = true;
                                        discountHolder.imageLoadingCell.setVisibility(View.GONE);
                                        if (discountItem.isFavorite) {
                                            discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_on);
                                        } else {
                                            discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
                                        }
                                    }
                                    // This runs even when the holder has been rebound, so the
                                    // position passed on can belong to another item or be
                                    // NO_POSITION.
                                    if (mOnItemFavoriteListener != null) {
                                        // On error the icon returns to the item's favorite state; the
                                        // listener gets the clicked view and the holder's current
                                        // position.
                                        mOnItemFavoriteListener.onFavoriteAction(view, discountHolder.getAdapterPosition());
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }
        return holder;
    }

    /**
     * Compares by reference, not equals. For example, a holder at position 3 in a 5-item list is
     * bound when mList.get(3) is the same DiscountItem object. After onRefresh shrinks the list to
     * 2 items, the size check returns false before get could throw.
     */
    private boolean isBoundTo(RecyclerView.ViewHolder holder, DataItem item) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < mList.size() && mList.get(position) == item;
    }

    /**
     * Any item that is neither AdvertisingItem nor PartnerGroupItem gets the discount type;
     * setupView fills such a holder only when the item really is a DiscountItem.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) instanceof AdvertisingItem) {
            return ConstantsUtil.ITEM_ADVERTISING;
        }
        if (mList.get(position) instanceof PartnerGroupItem) {
            return ConstantsUtil.ITEM_PARTNER;
        }
        return ConstantsUtil.ITEM_DISCOUNT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The whole binding happens in setupView, which again dispatches on the item's class.
        setupView(holder, position, mList.get(position));
    }

    /**
     * The item's class chooses the branch, and each branch casts the holder to the type that
     * onCreateViewHolder built for the matching view type.
     */
    private void setupView(@NonNull RecyclerView.ViewHolder holder, int position, DataItem item) {

        /*****************************************
         * Advertising View Type.
         *****************************************/
        if (item instanceof AdvertisingItem) {
            // The reset below is needed because recycled holders keep the image and scale type of
            // the item they showed last.
            final AdvertisingViewHolder advHolder = (AdvertisingViewHolder) holder;
            advHolder.itemBox.setTag(advHolder.itemBox);

            /**
             * Restored default image.
             */
            advHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            // CENTER_INSIDE keeps the small default icon unscaled; photos below switch to
            // CENTER_CROP to fill the frame.
            advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            /**
             * Assign item resource if necessary.
             */
            if (item.resourceId != -1) {
                // resourceId -1 means the item has no bundled drawable, so the default image stays
                // unless a URL loads.
                advHolder.itemImg.setImageResource(item.resourceId);
                advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            /**
             * Download image from url.
             */
            if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
                // Runs after the resource step, so a successful download replaces a bundled
                // drawable; placeholder and error both fall back to the default image.
                glide.load(item.imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning false lets Glide still put the error drawable into the view;
                        // the listener only adjusts the scale type.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false leaves setting the drawable to Glide's own target.
                        return false;
                    }
                }).apply(RequestOptions.placeholderOf(R.drawable.ic_default_img).error(R.drawable.ic_default_img)).into(advHolder.itemImg);
            }
        }

        /****************************************
         * Partner View Type.
         ****************************************/
        else if (item instanceof PartnerGroupItem) {
            final PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.itemBox.setTag(partnerViewHolder.itemBox);

            final PartnerGroupItem partnerItem = (PartnerGroupItem) item;

            /**
             * Restored default image.
             */
            partnerViewHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            /**
             * Assign item resource if necessary.
             */
            if (partnerItem.resourceId != -1) {
                // Same -1 convention as the advertising branch.
                partnerViewHolder.itemImg.setImageResource(partnerItem.resourceId);
                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            /**
             * Download image from url.
             */
            if (partnerItem.imgUrl != null && !partnerItem.imgUrl.isEmpty()) {
                glide.load(partnerItem.imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        try {
                            if (resource instanceof BitmapDrawable) {
                                // Only BitmapDrawable results are kept. Other drawable types leave
                                // the previous bitmap in place, because this branch does not clear
                                // itemBitmap on bind.
                                partnerViewHolder.itemBitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                        } catch (Exception ex) {
                        }
                        return false;
                    }
                }).apply(RequestOptions.placeholderOf(R.drawable.ic_default_img).error(R.drawable.ic_default_img)).into(partnerViewHolder.itemImg);
            }

            /*******************************************
             * Adding item name.
             *******************************************/
            partnerViewHolder.itemName.setText(partnerItem.name);

            /*******************************************
             * Adding old mechanism data.
             *******************************************/
            partnerViewHolder.itemBenefitCant.setText( partnerViewHolder.itemBenefitCant.getResources().getString(R.string.category_benefit_quantity, partnerItem.benefitQuantity));
        }

        /******************************************
         * Discount View Type.
         ******************************************/
        else if (item instanceof DiscountItem) {
            final DiscountItem discountItem = (DiscountItem) item;
            final DiscountViewHolder discountHolder = (DiscountViewHolder) holder;
            discountHolder.itemBox.setTag(discountHolder.itemBox);
            // Cancels any request still loading for this holder's previous item, so a late image
            // cannot land on the new row; itemBitmap is cleared so share does not send the old
            // picture.
            glide.clear(discountHolder.itemImg);
            discountHolder.itemBitmap = null;
            // Restores a row that was rebound while a favorite request for its earlier item was
            // still pending, since that request's callbacks skip holders that no longer show their
            // item.
            discountHolder.cellEnable = true;
            discountHolder.imageLoadingCell.setVisibility(View.GONE);

            /**
             * Restored default image.
             */
            discountHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            /**
             * Assign item resource if necessary.
             */
            if (discountItem.resourceId != -1) {
                // Same -1 convention as the other branches; a URL, if present, overrides it after
                // download.
                discountHolder.itemImg.setImageResource(discountItem.resourceId);
                discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            /**
             * Download image from url.
             */
            if (discountItem.imgUrl != null && !discountItem.imgUrl.isEmpty()) {
                glide.load(discountItem.imgUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        try {
                            if (resource instanceof BitmapDrawable) {
                                // Stored so the share handler can pass the loaded picture;
                                // non-bitmap drawables leave it null.
                                discountHolder.itemBitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                        } catch (Exception ex) {
                        }
                        return false;
                    }
                }).apply(RequestOptions.placeholderOf(R.drawable.ic_default_img).error(R.drawable.ic_default_img)).into(discountHolder.itemImg);
            }

            /*******************************************
             * Adding item name.
             *******************************************/
            discountHolder.itemName.setText(item.name);

            /*******************************************
             *
             * Adding old mechanism data.
             *******************************************/
            discountHolder.itemPartner.setText(discountItem.partnerName);
            // classicData is shown as the discount text.
            discountHolder.itemDiscount.setText(discountItem.classicData);

            /**
             * Set favorite image icon.
             */
            String authToken = Storage.getInstance().getAppToken();
            if (authToken == null || authToken.isEmpty()) {
                discountHolder.itemFavoriteBox.setVisibility(View.GONE);
            } else {
                discountHolder.itemFavoriteBox.setVisibility(View.VISIBLE);
                // The icon mirrors the item's flag at bind time; onRefresh(int) rebinds a single
                // row after that flag changes.
                if (discountItem.isFavorite) {
                    discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_on);
                } else {
                    discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Every callback that indexes mList depends on this count matching the list.
        return mList.size();
    }


    /**
     * Copies the caller's items into the adapter's own list, so later changes to the caller's list
     * object do not reach the adapter. A null list makes addAll throw after mList has already been
     * cleared.
     */
    public void onRefresh( List<DataItem> list){
        if(mList != null) {
            mList.clear();
            mList.addAll(list);
            // Rebinds every visible row, which also resets cellEnable and the loading overlay on
            // discount rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only the given row through setupView, refreshing its favorite icon, texts and image.
     */
    public void onRefresh(int position){
        notifyItemChanged(position);
    }

    /**
     * Views are looked up once per holder. The layout must contain item_name, item_benefit_cant
     * and benefit_data, or setTypeface throws on the null view.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;
        public TextView itemName = null;
        public ImageView itemImg = null;
        public TextView itemBenefitCant = null;
        public TextView itemBenefitData = null;
        /**
         * Set by the Glide success callback in setupView and kept across rebinds.
         */
        public Bitmap itemBitmap = null;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            this.itemViewContainer = itemView;
            this.itemBox = (View) itemView.findViewById(R.id.item_box);
            this.itemImg = (ImageView) itemView.findViewById(R.id.item_img);
            this.itemName = (TextView) itemView.findViewById(R.id.item_name);
            this.itemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            this.itemBenefitCant = (TextView) itemView.findViewById(R.id.item_benefit_cant);
            this.itemBenefitCant.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            this.itemBenefitData = (TextView) itemView.findViewById(R.id.benefit_data);
            this.itemBenefitData.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
    }

    /**
     * Holds the views for a discount row plus per-row state: the last loaded bitmap and the
     * cellEnable gate used by the click, share and favorite handlers.
     */
    public static class DiscountViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;
        public RelativeLayout itemShareBox = null;
        public RelativeLayout itemFavoriteBox = null;
        public TextView itemName = null;
        public TextView itemPartner = null;
        public TextView itemDiscount = null;
        public ImageView itemImg = null;
        public Bitmap itemBitmap = null;
        public ImageView itemFavoriteImg = null;
        public RelativeLayout imageLoadingCell = null;
        /**
         * False only between a favorite tap and that request's callback, or until the next bind
         * when the callback found the holder rebound.
         */
        public boolean cellEnable = true;
        public TextView itemClassicType = null;
        public TextView itemBlackType = null;
        public TextView itemBlackData = null;

        /**
         * The typeface calls need item_name, item_partner and item_discount in the layout; the
         * other views are only touched in setupView and the click handlers.
         */
        public DiscountViewHolder(View itemView) {
            super(itemView);
            this.itemViewContainer = itemView;
            this.itemBox = (View) itemView.findViewById(R.id.item_box);
            this.itemImg = (ImageView) itemView.findViewById(R.id.item_img);
            this.imageLoadingCell= (RelativeLayout)itemView.findViewById(R.id.image_loading_cell);
            this.itemShareBox = (RelativeLayout) itemView.findViewById(R.id.share_box);
            this.itemFavoriteBox = (RelativeLayout) itemView.findViewById(R.id.favorite_box);
            this.itemFavoriteImg = (ImageView) itemView.findViewById(R.id.favorite_icon);
            this.itemName = (TextView) itemView.findViewById(R.id.item_name);
            this.itemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            this.itemPartner = (TextView) itemView.findViewById(R.id.item_partner);
            this.itemPartner.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            this.itemDiscount = (TextView) itemView.findViewById(R.id.item_discount);
            this.itemDiscount.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
    }

    /**
     * Holds the image view that setupView fills; the title view gets the bold font here.
     */
    public static class AdvertisingViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;
        public TextView itemTitle = null;
        public ImageView itemImg = null;
        public ImageView defaultImg = null;

        public AdvertisingViewHolder(View itemView) {
            super(itemView);
            this.itemViewContainer = itemView;
            this.itemBox = (View) itemView.findViewById(R.id.item_box);
            this.itemImg = (ImageView) itemView.findViewById(R.id.item_img);

            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemTitle.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        }
    }
}
