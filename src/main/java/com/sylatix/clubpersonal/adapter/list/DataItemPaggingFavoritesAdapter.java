/*
 * Feeds a RecyclerView from a list of DataItem objects, drawing advertising, partner-group and
 * discount rows, plus one trailing loading row while more pages are expected. getItemViewType
 * picks the layout from each item's runtime class. onCreateViewHolder inflates that layout and
 * wires the click, share and favorite listeners once per holder, and onBindViewHolder fills the
 * holder through setupView. Binding the loading row calls the next-page listener, so the caller
 * loads more, passes the enlarged list to onRefresh, and sets thereAreMoreItems to false once the
 * last page has arrived. Listeners are captured when holders are created, so they must be set
 * before the list is first shown.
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
import com.sylatix.clubpersonal.adapter.OnFavoriteListListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.model.AdvertisingItem;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class DataItemPaggingFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DataFavPagerADP";
    private RequestManager glide;
    /**
     * Filled only by onRefresh, which copies the caller's items into it, so later changes to the
     * caller's own list do not show until the next onRefresh.
     */
    private List<DataItem> mList = null;
    /**
     * Adds one loading row after the items while true. It starts true, so the first non-empty list
     * shows a loading row until the caller sets it to false.
     */
    private boolean thereAreMoreItems = true;
    private OnItemClickListener mOnItemClickListener = null;
    private OnNextPageListener mOnNextPageListener = null;
    private OnItemShareListener mOnItemShareListener = null;
    private OnFavoriteListListener mOnItemFavoriteListener = null;

    public DataItemPaggingFavoritesAdapter(RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener clientListener) {
        mOnItemClickListener = clientListener;
    }

    public void setOnItemShareListener(final OnItemShareListener clientListener) {
        mOnItemShareListener = clientListener;
    }

    public void setOnNextPageListener(final OnNextPageListener clientListener) {
        mOnNextPageListener = clientListener;
    }

    /**
     * Does not notify the RecyclerView, so the row count change is only seen after a later notify,
     * such as onRefresh.
     */
    public void setThereAreMoreItems(boolean thereAreMoreItems) {
        this.thereAreMoreItems = thereAreMoreItems;
    }

    public void setOnItemFavoriteListListener(final OnFavoriteListListener clientListener) {
        mOnItemFavoriteListener = clientListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // Stays null for any type other than the four handled below; getItemViewType only returns
        // those four.
        RecyclerView.ViewHolder holder = null;
        switch (itemType) {
            case ConstantsUtil.ITEM_ADVERTISING: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_advertising, viewGroup, false);
                holder = new AdvertisingViewHolder(view);
                break;
            }
            case ConstantsUtil.ITEM_PARTNER: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_partner, viewGroup, false);
                final PartnerViewHolder partnerViewHolder = new PartnerViewHolder(view);
                holder = partnerViewHolder;
                // The click listener is attached only if one was set before this holder was
                // created; setting it later leaves existing holders without one.
                if (mOnItemClickListener != null) {
                    try {
                        partnerViewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Log.e(TAG, "holder.itemBox click...");
                                    // The position is read at click time rather than captured at
                                    // creation, so it stays correct after rows move; it can be
                                    // NO_POSITION (-1), and any throw from the listener is
                                    // swallowed.
                                    mOnItemClickListener.onItemClick(view, partnerViewHolder.getAdapterPosition());
                                } catch (Throwable t) {
                                }
                            }
                        });
                    } catch (Throwable t) {
                    }
                }
                break;
            }
            case ConstantsUtil.ITEM_DISCOUNT: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_discount, viewGroup, false);
                final DiscountViewHolder discountHolder = new DiscountViewHolder(view);
                holder = discountHolder;
                if (mOnItemClickListener != null) {
                    try {
                        discountHolder.itemBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // cellEnable is false while a favorite action is running,
                                    // which blocks clicks and shares on this row until the
                                    // favorite callback re-enables it.
                                    if (discountHolder.cellEnable) {
                                        Log.e(TAG, "holder.itemBox click...");
                                        mOnItemClickListener.onItemClick(view, discountHolder.getAdapterPosition());
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        });
                    } catch (Throwable t) {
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
                                        // Passes the bitmap that the last successful Glide load
                                        // stored on the holder, or null if no bitmap has been
                                        // loaded for the current binding.
                                        mOnItemShareListener.onItemShare(view, discountHolder.getAdapterPosition(), discountHolder.itemBitmap);
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        });
                    } catch (Throwable t) {
                    }
                }
                // Unlike the click and share listeners, this one is always attached, and the
                // favorite listener is looked up only at click time.
                discountHolder.itemFavoriteBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The NO_POSITION check avoids mList.get(-1) when the row is being removed
                        // or the data has just been replaced.
                        if (discountHolder.cellEnable && discountHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            Log.e(TAG, "favorite box!.....");
                            DataItem item = mList.get(discountHolder.getAdapterPosition());
                            if (item instanceof DiscountItem) {
                                final DiscountItem discountItem = (DiscountItem) item;
                                // Disables the row before handing off, so repeated taps cannot
                                // start a second action; the AlertCallback below re-enables it and
                                // hides the loading overlay.
                                discountHolder.cellEnable = false;
                                if (mOnItemFavoriteListener != null) {
                                    // Hands the listener this row's loading overlay and heart icon
                                    // so it can update them directly, together with the position
                                    // read at this moment.
                                    mOnItemFavoriteListener.onFavoriteAction(discountHolder.imageLoadingCell, discountHolder.itemFavoriteImg, discountHolder.getAdapterPosition(), new AlertCallback() {
                                        @Override
                                        public void onCallBack() {
                                            discountHolder.cellEnable = true;
                                            discountHolder.imageLoadingCell.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                break;
            }
            case ConstantsUtil.ITEM_LOADING: {
                Log.e(TAG, "Create Loading --------------------------------");
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_progress, viewGroup, false);
                holder = new LoadingVH(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Any DataItem that is neither advertising nor partner group uses the discount layout;
        // positions at or past the list size are the loading row.
        int viewType = ConstantsUtil.ITEM_DISCOUNT;
        // Example: with 3 items and more expected, positions 0 to 2 are typed by class and
        // position 3 is the loading row.
        if (position < mList.size()) {
            if (mList.get(position) instanceof AdvertisingItem) {
                viewType = ConstantsUtil.ITEM_ADVERTISING;
            } else if (mList.get(position) instanceof PartnerGroupItem) {
                viewType = ConstantsUtil.ITEM_PARTNER;
            }
        } else {
            viewType = ConstantsUtil.ITEM_LOADING;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Positions past the list exist only as the loading row, so binding it means the end was
        // reached; onNext can fire more than once for the same page if that row is bound again.
        if (position < mList.size()) {
            setupView(viewHolder, position, mList.get(position));
        } else {
            if (mOnNextPageListener != null) {
                mOnNextPageListener.onNext();
            }
        }
    }

    private void setupView(RecyclerView.ViewHolder viewHolder, int position, DataItem item) {
        if (item instanceof AdvertisingItem) {
            final AdvertisingViewHolder advHolder = (AdvertisingViewHolder) viewHolder;
            advHolder.itemBox.setTag(advHolder.itemBox);
            // Cancels any Glide request still tied to this recycled ImageView, so an older load
            // cannot land on the new row.
            glide.clear(advHolder.itemImg);
            // Starts with the default image centered. A local resource id (-1 means none) replaces
            // it cropped, and a non-empty URL then loads over both.
            advHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (item.resourceId != -1) {
                advHolder.itemImg.setImageResource(item.resourceId);
                advHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
                // The listener only switches the scale type: cropped on success, centered-inside
                // when the error drawable shows. Returning false lets Glide still set the image
                // itself.
                glide.load(item.imgUrl).
                        listener(new RequestListener<Drawable>() {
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
                        }).
                        apply(RequestOptions.
                                placeholderOf(R.drawable.ic_default_img).
                                error(R.drawable.ic_default_img)).
                        into(advHolder.itemImg);
            }
        } else if (item instanceof PartnerGroupItem) {
            final PartnerViewHolder partnerViewHolder = (PartnerViewHolder) viewHolder;
            partnerViewHolder.itemBox.setTag(partnerViewHolder.itemBox);
            PartnerGroupItem groupItem = (PartnerGroupItem) item;
            // Same layering as for advertising rows: the default image, then an optional resource
            // id, then an optional URL.
            partnerViewHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (groupItem.resourceId != -1) {
                partnerViewHolder.itemImg.setImageResource(groupItem.resourceId);
                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (groupItem.imgUrl != null && !groupItem.imgUrl.isEmpty()) {
                glide.load(groupItem.imgUrl).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                partnerViewHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Only BitmapDrawable results are kept as itemBitmap; any other
                                // drawable type leaves the field as it was.
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable drawable = (BitmapDrawable) resource;
                                    Bitmap bitmap = drawable.getBitmap();
                                    partnerViewHolder.itemBitmap = bitmap;
                                }
                                return false;
                            }
                        }).
                        apply(RequestOptions.
                                placeholderOf(R.drawable.ic_default_img).
                                error(R.drawable.ic_default_img)).
                        into(partnerViewHolder.itemImg);
            }
            partnerViewHolder.itemName.setText(groupItem.name);
            Resources resources = partnerViewHolder.itemBenefitCant.getResources();
            // benefitQuantity is passed as the format argument of the category_benefit_quantity
            // string resource.
            partnerViewHolder.itemBenefitCant.setText(resources.getString(R.string.category_benefit_quantity, groupItem.benefitQuantity));
        } else if (item instanceof DiscountItem) {
            DiscountItem discountItem = (DiscountItem) item;
            final DiscountViewHolder discountHolder = (DiscountViewHolder) viewHolder;
            discountHolder.itemBox.setTag(discountHolder.itemBox);
            // Cleared so that a recycled holder does not hand the previous row's bitmap to the
            // share listener before this row's own image loads.
            discountHolder.itemBitmap = null;
            discountHolder.itemImg.setImageResource(R.drawable.ic_default_img);
            discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (discountItem.resourceId != -1) {
                discountHolder.itemImg.setImageResource(discountItem.resourceId);
                discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (discountItem.imgUrl != null && !discountItem.imgUrl.isEmpty()) {
                glide.load(discountItem.imgUrl).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                discountHolder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if (resource instanceof BitmapDrawable) {
                                    BitmapDrawable drawable = (BitmapDrawable) resource;
                                    Bitmap bitmap = drawable.getBitmap();
                                    discountHolder.itemBitmap = bitmap;
                                }
                                return false;
                            }
                        }).
                        apply(RequestOptions.
                                placeholderOf(R.drawable.ic_default_img).
                                error(R.drawable.ic_default_img)).
                        into(discountHolder.itemImg);
            }
            discountHolder.itemName.setText(item.name);
            discountHolder.itemPartner.setText(discountItem.partnerName);
            // The discount text always comes from classicData; only its color depends on the user
            // type below.
            discountHolder.itemDiscount.setText(discountItem.classicData);
            // Only the exact user type CLASSIC gets the highlight color, and any other non-empty
            // type gets the purple color. A null or empty type leaves the text color unchanged.
            String userType = Storage.getInstance().getUserType();
            if (userType != null && !userType.isEmpty()) {
                Resources res = discountHolder.itemViewContainer.getResources();
                if (userType.equals("CLASSIC")) {
                    discountHolder.itemDiscount.setTextColor(res.getColor(R.color.promocional_violet_highlights));
                } else {
                    discountHolder.itemDiscount.setTextColor(res.getColor(R.color.colorPurpleItem));
                }
            }
            // The favorite box is shown only when a non-empty app token is stored; otherwise it is
            // hidden, so the favorite listener cannot be reached from this row.
            String appToken = Storage.getInstance().getAppToken();
            if (appToken != null && !appToken.isEmpty()) {
                discountHolder.itemFavoriteBox.setVisibility(View.VISIBLE);
                // The heart reflects the item's isFavorite flag at bind time; after a toggle, the
                // caller redraws the row with onRefresh(int).
                if (discountItem.isFavorite) {
                    discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_on);
                } else {
                    discountHolder.itemFavoriteImg.setImageResource(R.drawable.ic_favorite_off);
                }
            } else {
                discountHolder.itemFavoriteBox.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // An empty list yields 0 even while more items are expected, so there is no loading row
        // and no onNext call until onRefresh brings at least one item. Example: 10 items with
        // thereAreMoreItems true gives 11.
        if (mList.size() > 0) {
            count = mList.size() + (thereAreMoreItems ? 1 : 0);
        }
        return count;
    }

    /**
     * Replaces the whole content and redraws every row; a null listData makes addAll throw.
     */
    public void onRefresh(List<DataItem> listData) {
        if (mList != null) {
            mList.clear();
            mList.addAll(listData);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws one row, for example after a favorite toggle changed its DiscountItem. The position
     * counts the same way as the list, with the loading row last.
     */
    public void onRefresh(int position) {
        notifyItemChanged(position);
    }

    /**
     * Holds the views of a partner-group row; fonts are set once here rather than on every bind.
     */
    public static class PartnerViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;

        public TextView itemName = null;
        public ImageView itemImg;
        public TextView itemBenefitCant;
        public TextView itemBenefitData;

        /**
         * Set by the Glide success callback in setupView when the loaded image is a
         * BitmapDrawable.
         */
        public Bitmap itemBitmap = null;

        public PartnerViewHolder(View itemViewContainer) {
            super(itemViewContainer);
            this.itemViewContainer = itemViewContainer;
            itemBox = itemViewContainer.findViewById(R.id.item_box);
            itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            itemName = (TextView) itemViewContainer.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            itemBenefitCant = (TextView) itemViewContainer.findViewById(R.id.item_benefit_cant);
            itemBenefitCant.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemBenefitData = (TextView) itemViewContainer.findViewById(R.id.benefit_data);
            itemBenefitData.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
    }

    public static class DiscountViewHolder extends RecyclerView.ViewHolder {
        /**
         * Per-holder lock: a favorite tap clears it and the favorite listener's callback sets it
         * back. While it is false, the click, share and favorite handlers of this row do nothing.
         */
        public boolean cellEnable = true;
        public View itemViewContainer;
        public View itemBox;
        /**
         * Loading overlay handed to the favorite listener; the completion callback hides it again.
         */
        public RelativeLayout imageLoadingCell;
        public ImageView itemImg;
        public TextView itemName;
        public TextView itemPartner;
        public TextView itemDiscount;
        public TextView itemClassicType;
        public TextView itemBlackType;
        public TextView itemBlackData;
        public RelativeLayout itemFavoriteBox;
        public ImageView itemFavoriteImg;
        public RelativeLayout itemShareBox;

        /**
         * Image bitmap handed to the share listener; null until this binding's URL load succeeds
         * with a BitmapDrawable.
         */
        public Bitmap itemBitmap = null;

        public DiscountViewHolder(View itemViewContainer) {
            super(itemViewContainer);
            this.itemViewContainer = itemViewContainer;
            itemBox = itemViewContainer.findViewById(R.id.item_box);
            imageLoadingCell = (RelativeLayout) itemViewContainer.findViewById(R.id.image_loading_cell);
            itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            itemShareBox = (RelativeLayout) itemViewContainer.findViewById(R.id.share_box);
            itemFavoriteBox = (RelativeLayout) itemViewContainer.findViewById(R.id.favorite_box);
            itemFavoriteImg = (ImageView) itemViewContainer.findViewById(R.id.favorite_icon);
            itemName = (TextView) itemViewContainer.findViewById(R.id.item_name);
            itemName.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemPartner = (TextView) itemViewContainer.findViewById(R.id.item_partner);
            itemPartner.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemDiscount = (TextView) itemViewContainer.findViewById(R.id.item_discount);
            itemDiscount.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
    }

    /**
     * Holds the views of an advertising row; only the image is filled in setupView, and the title
     * gets its font here.
     */
    public static class AdvertisingViewHolder extends RecyclerView.ViewHolder {
        public View itemViewContainer = null;
        public View itemBox = null;
        public TextView itemTitle = null;
        public ImageView itemImg;
        public ImageView defaultImg;

        public AdvertisingViewHolder(View itemViewContainer) {
            super(itemViewContainer);
            this.itemViewContainer = itemViewContainer;
            itemBox = itemViewContainer.findViewById(R.id.item_box);
            itemImg = (ImageView) itemViewContainer.findViewById(R.id.item_img);
            itemTitle = (TextView) itemViewContainer.findViewById(R.id.item_title);
            itemTitle.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        }
    }

    /**
     * Holder for the trailing progress row; it carries no data, and binding it only triggers the
     * next-page request.
     */
    public static class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View v) {
            super(v);
        }
    }
}
