/*
 * Shows a list of discount entries as swipeable image pages in a ViewPager, loading each page's
 * image with the supplied Glide request manager. onRefresh copies a new list into the backing list
 * and notifies the pager. Because getItemPosition reports every page as gone, the pager then
 * removes its pages through destroyItem and builds fresh ones through instantiateItem. A click
 * listener set through setOnItemClickListener is attached to each page as it is built and reports
 * that page's position.
 */
package com.sylatix.clubpersonal.adapter.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;

import java.util.ArrayList;
import java.util.List;

public class MainImagePagerAdapter extends PagerAdapter {
    private static final String TAG = "IMG_PAGER";
    /**
     * Read only when a page is built, so a listener set after pages exist reaches only pages
     * instantiated later.
     */
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    private List<DataItem> dataItems;
    private RequestManager glide;

    public MainImagePagerAdapter(RequestManager glide) {
        this.dataItems = new ArrayList<>();
        this.glide = glide;
    }

    @Override
    public int getCount() {
        return dataItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated root view itself, so this cast
        // requires the pager_main_item layout root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Every entry is cast to DiscountItem, so any other DataItem subtype at this position
        // throws ClassCastException.
        DiscountItem item = (DiscountItem) dataItems.get(position);

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.pager_main_item, container, false);

        RelativeLayout itemBox = itemView.findViewById(R.id.item_box);
        final ImageView imageView = itemView.findViewById(R.id.item_image);
        // The default image is set and centered first, so an entry with a null or empty URL keeps
        // it and no request is made.
        imageView.setImageResource(R.drawable.ic_default_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (item.importantImageUrl != null && !item.importantImageUrl.isEmpty()) {
            glide.load(item.importantImageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "ERROR");
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // Returning false leaves Glide to show the error drawable, and on
                            // success the scale type switches to CENTER_CROP so the loaded image
                            // fills the box.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e(TAG, "OK");
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_default_img)
                    .error(R.drawable.ic_default_img))
                    .into(imageView);
        }
        if (mOnItemClickListener != null) {
            try {
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is fixed when the page is built, and it stays correct because
                        // every refresh rebuilds all pages.
                        mOnItemClickListener.onItemClick(view, position);
                    }
                });
            }catch (Throwable e){}
        }
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    public void onRefresh(List<DataItem> data) {
        // dataItems is set in the constructor and never reassigned here, so this check always
        // passes; a null data list would make addAll throw.
        if (dataItems != null) {
            dataItems.clear();
            dataItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop every existing page, so no page built from
        // the old list survives a refresh.
        return POSITION_NONE;
    }

}
