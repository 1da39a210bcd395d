/*
 * Builds the pages of a ViewPager from a list of DataItem entries, each page showing an image, a
 * name, a partner, a discount text and share and favorite buttons. instantiateItem inflates a
 * page, points the adapter's view fields at it through getLayoutContent, wires clicks through
 * setupListeners, then fills the image and texts. Those fields always hold the views of the page
 * made last, so page-specific work copies what it needs into locals or uses the captured position.
 * Images load through the Glide RequestManager passed in, and favorite changes go through
 * ItemManager, with cellEnable blocking clicks on every page until the reply arrives. Click and
 * share listeners must be set before pages are instantiated.
 */
package com.sylatix.clubpersonal.adapter.pager;

import android.content.Context;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

public class ItemCarouselPageAdapter extends PagerAdapter {

    private static final String TAG = "GAL_ADPT";

    private OnItemClickListener mOnItemClickListener;
    private OnItemShareListener mOnItemShareListener;
    private OnFavoriteListener mOnItemFavoriteListener;

    private Context mContext;
    private RequestManager glide;

    private List<DataItem> dataItems = Collections.emptyList();

    /**
     * Shared by all pages: each instantiateItem call overwrites these with the new page's views,
     * so they are only valid until the next page is built.
     */
    RelativeLayout imageBox                         = null;
    RelativeLayout imageLoadingCell                 = null;
    ImageView imageView                             = null;
    RelativeLayout shareBox                         = null;
    RelativeLayout favoriteBox                      = null;
    ImageView favoriteImg                           = null;

    TextView itemName                               = null;
    TextView itemPartner                            = null;
    TextView itemClassicData                        = null;

    /**
     * Holds the last bitmap decoded by any page's image load or share load. The share path passes
     * it on, so a non-bitmap result reuses whatever an earlier load left here.
     */
    Bitmap mBitmap                                  = null;

    /**
     * Cleared by a favorite tap and set again only when ItemManager answers; while it is false,
     * image, share and favorite taps on every page do nothing.
     */
    boolean cellEnable                              = true;

    public ItemCarouselPageAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        glide = requestManager;
        dataItems = new ArrayList<>();
    }

    @Override
    public int getCount() {

        return dataItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        return view == o;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int i) {

        // Every item must be a DiscountItem, otherwise this cast throws ClassCastException.
        DiscountItem dataItem = (DiscountItem) dataItems.get(i);

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_gallery_item, container, false);

        // getting layout content
        getLayoutContent(view);

        // setup listeners
        setupListeners(i);

        // setup image view
        imageBox.setVisibility(View.VISIBLE);
        // Starts from the default image, centred without cropping. A local resource (resourceId
        // not -1) replaces it and is cropped to fill, and a non-empty imgUrl is loaded over either
        // one.
        imageView.setImageResource(R.drawable.ic_default_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if(dataItem.resourceId != -1) {

            imageView.setImageResource(dataItem.resourceId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // if url is inserted
        if(dataItem.imgUrl != null && !dataItem.imgUrl.isEmpty()) {

            // Copied to a local so the callbacks change this page's ImageView even after the
            // imageView field has moved on to a later page.
            final ImageView pageImageView = imageView;
            glide
                .load(dataItem.imgUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        Log.e(TAG, "ERROR");
                        pageImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning false lets Glide go on to show the error drawable in the
                        // target; only the scale type is changed here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        Log.e(TAG, "OK");
                        pageImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // get bitmap
                        if (resource instanceof BitmapDrawable) {
                            mBitmap = ((BitmapDrawable)resource).getBitmap();
                        }

                        return false;
                    }
                })
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                        .error(R.drawable.ic_default_img)
                        .centerCrop())
                .into(imageView);
        }

        if(dataItem.name != null && !dataItem.name.isEmpty()) {

            itemName.setText(dataItem.name);
        }

        if(dataItem.partnerName != null && !dataItem.partnerName.isEmpty()) {

            itemPartner.setText(dataItem.partnerName);
        }

        // When both texts are set, blackData wins because it is written last into the same view;
        // when neither is set, the view keeps its layout text.
        if(dataItem.classicData != null && !dataItem.classicData.isEmpty()) {
            Log.d("ItemCarousel", "classic data: " + dataItem.classicData);
            itemClassicData.setText(dataItem.classicData);
        }

        if(dataItem.blackData != null && !dataItem.blackData.isEmpty()) {
            Log.d("ItemCarousel", "classic data: " + dataItem.blackData);
            itemClassicData.setText(dataItem.blackData);
        }

        // if the user is logged it appears the favorite button
        String token = Storage.getInstance().getAppToken();
        // The favorite button shows only when a non-empty app token is stored; otherwise it is
        // removed from the layout with GONE.
        if(token != null && !token.isEmpty()) {
            favoriteBox.setVisibility(View.VISIBLE);

            if(dataItem.isFavorite) {

                favoriteImg.setImageResource(R.drawable.ic_favorite_on);
            } else {

                favoriteImg.setImageResource(R.drawable.ic_favorite_white_off);
            }

        } else {

            favoriteBox.setVisibility(View.GONE);
        }

        ((ViewPager)container).addView(view);
        // The page view itself is the key object, added to the pager and then returned;
        // isViewFromObject compares it by identity and destroyItem removes it.
        return view;
    }

    /**
     * Wires the current page's boxes. Each handler captures position, so taps always refer to the
     * item index this page was built for, read again from dataItems at tap time.
     */
    private void setupListeners(int position) {

        // The image and share handlers are attached only if their listeners were set before this
        // page was built; the favorite handler is always attached.
        if(mOnItemClickListener != null) {

            try {

                imageBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            if(cellEnable) {

                                DataItem dataItem = dataItems.get(position);

                                Log.e(TAG, " IMAGE: position" + position);
                                mOnItemClickListener.onItemClick(v, position);
                            }

                        } catch (Throwable tr) {
                            Log.e(TAG, "Image click failed at position " + position, tr);

                        }
                    }
                });
            } catch (Throwable throwable) {

            }

        }

        if(mOnItemShareListener != null) {

            try {

                shareBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            if(cellEnable) {

                                Log.e(TAG, "shareBox.....");

                                DataItem dataItem = dataItems.get(position);

                                // The image is loaded again with submit(), which has no view
                                // target, only to hand a bitmap to the share listener. That
                                // listener is called only on success, so a failed load shares
                                // nothing.
                                glide
                                        .load(dataItem.imgUrl)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                                Log.e(TAG, "ERROR");
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                                Log.e(TAG, "OK");

                                                // get bitmap
                                                if (resource instanceof BitmapDrawable) {
                                                    mBitmap = ((BitmapDrawable)resource).getBitmap();
                                                }
                                                mOnItemShareListener.onItemShare(v, position, mBitmap);
                                                return false;
                                            }
                                        }).submit();
                            }

                        } catch (Throwable tr) {

                        }
                    }
                });

            } catch (Throwable throwable) {

            }

        }

        // Copied to a local because the imageLoadingCell field may point at another page by the
        // time the callback runs.
        final RelativeLayout pageLoadingCell = imageLoadingCell;
        favoriteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cellEnable) {

                    Log.e(TAG, "favorite box!.....");

                    // Set before the request so repeated taps cannot start a second request for
                    // this page or any other.
                    cellEnable = false;
                    // Looked up inside the tapped favorite box, so the icon belongs to this page
                    // rather than to the shared favoriteImg field.
                    final ImageView tappedIcon = v.findViewById(R.id.favorite_icon);

                    DataItem item = dataItems.get(position);

                    if(item instanceof DiscountItem) {

                        final DiscountItem dicountItem = (DiscountItem)item;

                        pageLoadingCell.setVisibility(View.VISIBLE);
                        tappedIcon.setImageResource(R.drawable.ic_favorite_loading);

                        ItemManager.getInstance()
                                .accionInFavorites(dicountItem, new ICallback() {
                            @Override
                            public void onSuccessRequest(BaseResponse response) {

                                cellEnable = true;
                                pageLoadingCell.setVisibility(View.GONE);

                                // Reads isFavorite after ItemManager has answered, so the icon
                                // shows whatever state the item holds at that point.
                                if(dicountItem.isFavorite) {
                                    tappedIcon.setImageResource(R.drawable.ic_favorite_on);
                                } else {
                                    tappedIcon.setImageResource(R.drawable.ic_favorite_white_off);
                                }
                            }

                            @Override
                            public void onErrorRequest(BaseResponse response) {

                                Log.e(TAG, "Error in favorites accion");
                                Log.e(TAG, response.message);

                                // On error the spinner is hidden, the icon is set back from
                                // isFavorite, and the favorite listener, if one is set, is
                                // notified with the view and position.
                                cellEnable = true;
                                pageLoadingCell.setVisibility(View.GONE);
                                tappedIcon.setImageResource(dicountItem.isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_white_off);

                                if (mOnItemFavoriteListener != null) {
                                    mOnItemFavoriteListener.onFavoriteAction(v, position);
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Every id looked up here must exist in adapter_gallery_item; the text views get their fonts
     * at once, before any text is set.
     */
    private void getLayoutContent(View view) {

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

        itemClassicData = view.findViewById(R.id.classic_data);
        itemClassicData.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }


    /**
     * Copies the items into the adapter's own list and rebuilds all pages; list must not be null.
     */
    public void onRefresh(List<DataItem> list)  {

        if (dataItems != null) {
            dataItems.clear();
            dataItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * POSITION_NONE makes the ViewPager destroy and rebuild every page after notifyDataSetChanged,
     * so onRefresh always shows fresh data at the cost of re-inflating each page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The page's root view must be a RelativeLayout for this cast to succeed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout) object);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemShareListener(OnItemShareListener onItemShareListener){

        this.mOnItemShareListener = onItemShareListener;
    }

    public void setmOnItemFavoriteListener(OnFavoriteListener onItemFavoriteListener) {
        this.mOnItemFavoriteListener = onItemFavoriteListener;
    }
}
