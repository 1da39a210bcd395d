/*
 * Feeds a RecyclerView with a paged, mixed list of advertising, partner-group and discount
 * entries, plus one trailing loading row while more pages are expected. getItemViewType picks the
 * row kind from the runtime type of each list entry, onCreateViewHolder inflates the matching
 * layout and attaches click, share and favorite handlers once per holder, and onBindViewHolder
 * with setupView fills the views on every bind. Binding the loading row asks the next-page
 * listener for more data; the caller then pushes the grown list back through onRefresh and clears
 * the more-items flag when paging ends. Item-click and share listeners must be set before holders
 * are created, because handlers are attached only at creation time. Images load through the
 * injected Glide RequestManager, and a loaded bitmap is kept on the holder so it can be passed
 * along when sharing.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.res.Resources;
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
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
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
 * Row positions 0 to size-1 map to entries of mList, and position size, when present, is the
 * loading footer.
 */
public class DataItemPaggingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DataPagerADP";

    /**
     * Decides whether getItemCount appends the footer row. It starts true, so the first non-empty
     * list shows a footer until the caller sets it to false.
     */
    private boolean thereAreMoreItems = true;
    /**
     * Created in the constructor and only cleared and refilled afterwards, so the reference itself
     * never changes.
     */
    private List<DataItem> mList;

    private OnItemClickListener mOnItemClickListener;
    private OnItemShareListener mOnItemShareListener;
    private OnNextPageListener mOnNextPageListener;
    private OnFavoriteListener mOnItemFavoriteListener;

    /**
     * Used for every remote image load in setupView.
     */
    private RequestManager glide;

    public DataItemPaggingAdapter (RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
    }

    /**
     * Read only in onCreateViewHolder, so holders created before this call keep no item-click
     * handler. The share listener setter below behaves the same way.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemShareListener(OnItemShareListener listener) {
        this.mOnItemShareListener = listener;
    }

    /**
     * Called from onBindViewHolder each time the footer row is bound. Rebinding the footer, for
     * example after scrolling away and back, calls it again for the same page, and nothing here
     * suppresses repeats.
     */
    public void setOnNextPageListener(OnNextPageListener listener) {
        this.mOnNextPageListener = listener;
    }

    /**
     * Only stores the flag; no notify call is made, so the footer appears or disappears when the
     * RecyclerView next asks for the count or is refreshed.
     */
    public void setThereAreMoreItems(boolean value) {
        thereAreMoreItems = value;
    }

    /**
     * Read when a favorite request fails, not when the holder is created, so it can be set at any
     * time.
     */
    public void setmOnItemFavoriteListener(OnFavoriteListener mOnItemFavoriteListener) {
        this.mOnItemFavoriteListener = mOnItemFavoriteListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Stays null only for a viewType outside the four cases, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            // Advertising rows get no click handlers.
            case ConstantsUtil.ITEM_ADVERTISING:
                View advertisingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_advertising, parent, false);

                viewHolder = new AdvertisingViewHolder(advertisingView);

                break;

            case ConstantsUtil.ITEM_PARTNER:
                View partnerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_partner, parent, false);

                final PartnerViewHolder partnerViewHold = new PartnerViewHolder(partnerView);

                // The position is read when the click happens rather than captured here, so rows
                // that moved after creation still report their current position.
                if (mOnItemClickListener != null) {
                    // Any Throwable from attaching or running the handler is caught and dropped,
                    // so a failing listener does not reach the RecyclerView.
                    try {
                        partnerViewHold.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Log.e(TAG, "holder.itemBox click...");
                                    mOnItemClickListener.onItemClick(v, partnerViewHold.getAdapterPosition());

                                } catch (Throwable t) {}
                            }
                        });

                    } catch (Throwable t) {}
                }

                viewHolder = partnerViewHold;

                break;

            case ConstantsUtil.ITEM_DISCOUNT:
                View discountView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_discount, parent, false);

                final DiscountViewHolder discountViewHolder = new DiscountViewHolder(discountView);

                if (mOnItemClickListener != null) {

                    try {
                        discountViewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // cellEnable is false while a favorite request for this row is
                                    // pending, so taps on the row are ignored until the request
                                    // answers.
                                    if (discountViewHolder.cellEnable) {
                                        Log.e(TAG, "holder.itemBox click...");
                                        mOnItemClickListener.onItemClick(v, discountViewHolder.getAdapterPosition());
                                    }

                                } catch (Throwable t) {}
                            }
                        });

                    } catch (Throwable t) {}
                }

                if (mOnItemShareListener != null) {
                    try {
                        discountViewHolder.itemShareBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (discountViewHolder.cellEnable) {
                                        Log.e(TAG, "shareBox.....");
                                        // The bitmap is null until Glide has delivered a
                                        // BitmapDrawable for the current binding, or always when
                                        // the item has no image URL.
                                        mOnItemShareListener.onItemShare(v, discountViewHolder.getAdapterPosition(), discountViewHolder.itemBitmap);
                                    }

                                } catch (Throwable t) {}
                            }
                        });

                    } catch (Throwable t) {}
                }

                // Attached regardless of mOnItemFavoriteListener, since the favorite request
                // itself runs here through ItemManager.
                discountViewHolder.itemFavoriteBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (discountViewHolder.cellEnable) {
                            Log.e(TAG, "favorite box!.....");
                            int position = discountViewHolder.getAdapterPosition();
                            // NO_POSITION is returned while the holder is being removed or while
                            // data changes await layout, and indexing mList with it would throw.
                            if (position == RecyclerView.NO_POSITION) {
                                return;
                            }
                            DataItem item = mList.get(position);
                            // Only discount entries start a favorite request; other entries bound
                            // to this layout ignore the tap.
                            if (item instanceof DiscountItem) {
                                final DiscountItem discountItem = (DiscountItem)item;
                                // The row is locked and shows a loading overlay and icon before
                                // the request starts; only the two callbacks below unlock it.
                                discountViewHolder.cellEnable = false;
                                discountViewHolder.imageLoadingCell.setVisibility(View.VISIBLE);
                                discountViewHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_loading);

                                // On answer the icon is chosen from discountItem.isFavorite as it
                                // stands when the callback runs.
                                ItemManager.getInstance().accionInFavorites(discountItem, new ICallback() {
                                    @Override
                                    public void onSuccessRequest(BaseResponse response) {
                                        int current = discountViewHolder.getAdapterPosition();
                                        // The answer can arrive after the holder was recycled for
                                        // another entry. The identity check restores the row only
                                        // if it still shows the same object: if the item was at
                                        // position 3 and the holder now shows position 20,
                                        // mList.get(20) is a different object and the callback
                                        // returns, leaving the new binding alone, since setupView
                                        // already unlocked it.
                                        if (current == RecyclerView.NO_POSITION || current >= mList.size() || mList.get(current) != discountItem) {
                                            return;
                                        }
                                        discountViewHolder.cellEnable = true;
                                        discountViewHolder.imageLoadingCell.setVisibility(View.GONE);
                                        discountViewHolder.itemFavoriteImg.setImageResource(discountItem.isFavorite? R.drawable.ic_favorite_on: R.drawable.ic_favorite_white_off);
                                    }

                                    @Override
                                    public void onErrorRequest(BaseResponse response) {
                                        Log.e(TAG, "Error in favorites accion");
                                        int current = discountViewHolder.getAdapterPosition();
                                        // Same guard as on success, but here the favorite listener
                                        // below is notified whether or not the row was restored.
                                        if (current != RecyclerView.NO_POSITION && current < mList.size() && mList.get(current) == discountItem) {
                                            discountViewHolder.cellEnable = true;
                                            discountViewHolder.imageLoadingCell.setVisibility(View.GONE);
                                            discountViewHolder.itemFavoriteImg.setImageResource(discountItem.isFavorite? R.drawable.ic_favorite_on: R.drawable.ic_favorite_white_off);
                                        }
                                        if (mOnItemFavoriteListener != null) {
                                            // The position is read again at callback time and may
                                            // therefore be NO_POSITION.
                                            mOnItemFavoriteListener.onFavoriteAction(v, discountViewHolder.getAdapterPosition());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                viewHolder = discountViewHolder;

                break;

            // The footer holder needs no views stored; binding it only triggers the next-page
            // request.
            case ConstantsUtil.ITEM_LOADING:
                Log.e(TAG,"Create Loading --------------------------------");

                View progressView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_progress, parent, false);

                viewHolder = new LoadingVH(progressView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the list is the footer. With 10 entries and a footer, position 10
        // returns ITEM_LOADING. Every entry that is neither advertising nor partner group gets the
        // discount layout, but setupView fills that layout only for DiscountItem instances.
        if (position < mList.size()) {
            if (mList.get(position) instanceof AdvertisingItem) {
                return ConstantsUtil.ITEM_ADVERTISING;
            } else if (mList.get(position) instanceof PartnerGroupItem) {
                return ConstantsUtil.ITEM_PARTNER;
            } else {
                return ConstantsUtil.ITEM_DISCOUNT;
            }
        } else {
            return ConstantsUtil.ITEM_LOADING;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Binding the footer is the only place that asks for the next page, so paging advances as
        // the user scrolls to the end.
        if (position < mList.size()) {
            DataItem dataItem = mList.get(position);
            setupView(holder, position, dataItem);

        } else {
            if (mOnNextPageListener != null) {
                mOnNextPageListener.onNext();
            }
        }
    }

    /**
     * Fills a recycled holder for one entry. Each branch first resets the image to the default
     * drawable, so a reused holder never shows the previous entry's picture while the new one
     * loads.
     */
    private void setupView(final RecyclerView.ViewHolder holder, int position, DataItem dataItem) {
        if (dataItem instanceof AdvertisingItem) {
            final AdvertisingViewHolder advHolder = (AdvertisingViewHolder) holder;

            // The box view is tagged with itself.
            advHolder.itemBox.setTag(advHolder.itemBox);

            advHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // A resourceId of -1 means no local drawable; otherwise the local image is shown
            // cropped until a remote image, if any, replaces it.
            if (dataItem.resourceId != -1) {
                advHolder.itemImg.setImageResource(dataItem.resourceId);
                advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // The remote image takes priority over the local one. The listener only switches the
            // scale type, and returning false lets Glide still place the loaded or error drawable
            // into the view. The default image is used both as placeholder and on failure, and is
            // shown centered instead of cropped.
            if (dataItem.imgUrl != null && !dataItem.imgUrl.isEmpty()) {
                glide.load(dataItem.imgUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                return false;
                            }
                        })
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                                .error(R.drawable.ic_default_img)).into(advHolder.itemImg);
            }

        } else if (dataItem instanceof PartnerGroupItem) {
            final PartnerViewHolder partnerViewHolder = (PartnerViewHolder) holder;
            partnerViewHolder.itemBox.setTag(partnerViewHolder.itemBox);

            final PartnerGroupItem partnerGroupItem = (PartnerGroupItem)dataItem;

            partnerViewHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Same image order as for advertising rows: default, then local resource, then remote
            // URL.
            if (partnerGroupItem.resourceId != -1) {
                partnerViewHolder.itemImg.setImageResource(partnerGroupItem.resourceId);
                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if (partnerGroupItem.imgUrl != null && !partnerGroupItem.imgUrl.isEmpty()) {

                glide.load(partnerGroupItem.imgUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Cached for sharing when Glide delivers a BitmapDrawable.
                                if (resource instanceof BitmapDrawable) {
                                    // Passing a BitmapDrawable is Glide's usual result for
                                    // bitmaps, but other drawable types leave the cached bitmap as
                                    // it was.
                                    partnerViewHolder.itemBitmap = ((BitmapDrawable)resource).getBitmap();
                                }
                                return false;
                            }
                        })
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                                .error(R.drawable.ic_default_img)).into(partnerViewHolder.itemImg);
            }

            partnerViewHolder.itemName.setText(partnerGroupItem.name);

            // The quantity is inserted into the string resource's format arguments, so the
            // resource must hold a matching placeholder.
            partnerViewHolder.itemBenefitCant.setText(partnerViewHolder.itemBenefitCant.getResources().getString(R.string.category_benefit_quantity, partnerGroupItem.benefitQuantity));
        } else if (dataItem instanceof DiscountItem) {
            final DiscountItem discountItem = (DiscountItem)dataItem;

            final DiscountViewHolder discountViewHolder = (DiscountViewHolder) holder;
            discountViewHolder.itemBox.setTag(discountViewHolder.itemBox);

            // Per-bind state is reset here because holders are reused: the cached bitmap is
            // cleared so sharing never sends the previous entry's image, and the row is unlocked
            // with its overlay hidden in case it was recycled while a favorite request was
            // pending.
            discountViewHolder.itemBitmap = null;
            discountViewHolder.cellEnable = true;
            discountViewHolder.imageLoadingCell.setVisibility(View.GONE);

            discountViewHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            discountViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Same default, local, remote order as the other row kinds; here the bitmap cache
            // refills only from a remote load.
            if (discountItem.resourceId != -1) {
                discountViewHolder.itemImg.setImageResource(discountItem.resourceId);
                discountViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if (discountItem.imgUrl != null && !discountItem.imgUrl.isEmpty()) {
                glide.load(discountItem.imgUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                discountViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                discountViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (resource instanceof BitmapDrawable) {
                                    discountViewHolder.itemBitmap = ((BitmapDrawable)resource).getBitmap();
                                }
                                return false;
                            }
                        })
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                                .error(R.drawable.ic_default_img)).into(discountViewHolder.itemImg);
            }

            discountViewHolder.itemName.setText(dataItem.name);
            discountViewHolder.itemPartner.setText(discountItem.partnerName);

            // The classic and black data views may be absent from the layout, so each is filled
            // only when found.
            if (discountViewHolder.itemClassicData != null) {
                discountViewHolder.itemClassicData.setText(discountItem.classicData);
            }

            if (discountViewHolder.itemBlackData != null) {
                discountViewHolder.itemBlackData.setText(discountItem.blackData);
            }

            String userType = Storage.getInstance().getUserType();
            // With no stored user type the text color is left from the previous binding of this
            // holder.
            if (userType != null && !userType.isEmpty()) {

                Resources resources = discountViewHolder.itemViewContainer.getResources();

                // The match is exact and case-sensitive: only "CLASSIC" gets the primary color;
                // any other non-empty type greys out the classic data.
                if (userType.equals("CLASSIC")) {
                    discountViewHolder.itemClassicData.setTextColor(resources.getColor(R.color.colorPrimary));

                } else {
                    if (discountViewHolder.itemClassicData != null) {
                        discountViewHolder.itemClassicData.setTextColor(resources.getColor(R.color.colorGreyItemUnselect));
                    }
                }
            }

            String appToken = Storage.getInstance().getAppToken();
            // The favorite control is shown only when a non-empty app token is stored, and its
            // icon mirrors the entry's current isFavorite value.
            if (appToken != null && !appToken.isEmpty()) {
                discountViewHolder.itemFavoriteBox.setVisibility(View.VISIBLE);

                if (discountItem.isFavorite) {
                    discountViewHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_on);
                } else {
                    discountViewHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
                }
            } else {
                discountViewHolder.itemFavoriteBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows with no footer, so binding never requests a page; the first
        // page has to be loaded by the caller and passed through onRefresh.
        if (mList.size() > 0) {
            return mList.size() + (thereAreMoreItems? 1: 0);
        } else {
            return 0;
        }
    }

    /**
     * Footer ViewHolder shown while the next page is loading.
     */
    public static class LoadingVH extends RecyclerView.ViewHolder {

        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the whole content with the given entries and redraws every row. addAll copies the
     * element references, so later changes to the caller's list do not reach the adapter until the
     * next refresh, and a null list throws from addAll.
     */
    public void onRefresh(List<DataItem> gameList) {

        if (mList != null) {
            mList.clear();
            mList.addAll(gameList);

            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds a single row, for example after its favorite state changed elsewhere, without
     * touching the rest of the list.
     */
    public void onRefresh(int position) {
        notifyItemChanged(position);
    }

    /**
     * Looks up the advertising row views once, when the holder is created, so binding only sets
     * their content.
     */
    public static class AdvertisingViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public View itemBox = null;
        public ImageView itemImg = null;
        public TextView itemTitle = null;
        public ImageView defaultImg = null;

        public AdvertisingViewHolder(View v) {
            super(v);
            // store the container view.
            this.itemViewContainer = v;

            this.itemBox = itemViewContainer.findViewById(R.id.item_box);
            this.itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            this.itemTitle = (TextView) itemViewContainer.findViewById(R.id.item_title);
            // The font is applied once per holder rather than on each bind.
            itemTitle.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        }
    }

    public static class PartnerViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public View itemBox = null;
        public ImageView itemImg = null;
        public TextView itemName = null;
        public TextView itemBenefitCant = null;
        public TextView itemBenefitData = null;

        /**
         * Set from partner image loads when Glide delivers a BitmapDrawable.
         */
        public Bitmap itemBitmap = null;


        /**
         * Looks up the partner row views once and applies their fonts; the views are expected to
         * exist in the partner layout.
         */
        public PartnerViewHolder(View v) {
            super(v);
            // Store the container view.
            this.itemViewContainer = v;

            this.itemBox = itemViewContainer.findViewById(R.id.item_box);
            this.itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            this.itemName = (TextView) itemViewContainer.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoBoldFont);

            this.itemBenefitCant = (TextView) itemViewContainer.findViewById(R.id.item_benefit_cant);
            itemBenefitCant.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            this.itemBenefitData = (TextView) itemViewContainer.findViewById(R.id.benefit_data);
            this.itemBenefitData.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        }
    }

    /**
     * Holds the discount row views plus the per-row state that the favorite and share handlers
     * read.
     */
    public static class DiscountViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public View itemBox = null;
        public ImageView itemImg = null;
        public ImageView itemFavoriteImg = null;
        public TextView itemName = null;
        public TextView itemPartner = null;
        public TextView itemClassicData = null;
        public TextView itemBlackData = null;
        public TextView itemClassicType = null;
        public TextView itemBlackType = null;

        public RelativeLayout imageLoadingCell = null;
        public RelativeLayout itemShareBox = null;
        public RelativeLayout  itemFavoriteBox = null;
        /**
         * Cached image for sharing, cleared on every bind and filled when the remote image arrives
         * as a BitmapDrawable.
         */
        public Bitmap itemBitmap = null;

        /**
         * False only while a favorite request started from this row is pending; click, share and
         * favorite handlers all check it.
         */
        public boolean cellEnable = true;

        public DiscountViewHolder(View v) {
            super(v);
            // Store the container view.
            this.itemViewContainer = v;

            itemBox = itemViewContainer.findViewById(R.id.item_box);
            imageLoadingCell = (RelativeLayout)  itemViewContainer.findViewById(R.id.image_loading_cell);
            itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            itemShareBox = (RelativeLayout)itemViewContainer.findViewById(R.id.share_box);
            itemFavoriteBox = (RelativeLayout)itemViewContainer.findViewById(R.id.favorite_box);
            itemFavoriteImg = (ImageView) itemViewContainer.findViewById(R.id.favorite_icon);
            itemName = (TextView) itemViewContainer.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            itemPartner = (TextView) itemViewContainer.findViewById(R.id.item_partner);
            itemPartner.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            // The discount data view may be missing from the layout, so its font is set only when
            // it is found.
            itemClassicData = (TextView) itemViewContainer.findViewById(R.id.item_discount);
            if (itemClassicData != null) {
                itemClassicData.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            }
        }

    }
}
