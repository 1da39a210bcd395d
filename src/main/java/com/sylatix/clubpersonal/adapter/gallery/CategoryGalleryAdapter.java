/*
 * RecyclerView adapter that shows CategoryItem rows as a name and an icon. The icon comes from a
 * local drawable when resourceId is not -1 and from a Glide load when imgUrl is non-empty. Each
 * holder keeps a normal image view and an error view, and the Glide listener shows one or the
 * other depending on whether the load succeeded. onRefresh replaces the whole list and redraws it,
 * and each holder's single click listener passes its current adapter position to the
 * OnItemClickListener.
 */
package com.sylatix.clubpersonal.adapter.gallery;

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
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryGalleryAdapter extends RecyclerView.Adapter<CategoryGalleryAdapter.MyViewHolder>{

    private static final String TAG = "CATEG_GAL_ADPT";

    /**
     * Looks up the four row views once per holder and sets the label font, so binding only changes
     * content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout categoryBox;
        /**
         * Shown instead of imageView when a Glide load fails; hidden again on success or when a
         * local resource is set.
         */
        private ImageView imageError;
        private ImageView imageView;
        private TextView txtview;

        public MyViewHolder(View view) {
            super(view);
            categoryBox = view.findViewById(R.id.category_box);
            imageView = view.findViewById(R.id.category_icon);
            imageError = view.findViewById(R.id.category_error);
            txtview = view.findViewById(R.id.category_txt);
            txtview.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        }
    }

    private RequestManager glide;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The constructor replaces this empty starting list with a mutable ArrayList, which onRefresh
     * clears and refills in place.
     */
    private List<CategoryItem> categoryItems = Collections.emptyList();;


    public CategoryGalleryAdapter(RequestManager glide) {

        this.glide = glide;
        categoryItems = new ArrayList<>();
    }

    /**
     * If no listener is set, a tap throws inside the click handler and the catch drops it, so the
     * tap does nothing.
     */
    public void setOnItemClickListener(final OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public CategoryGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_gallery_item, parent, false);

        final MyViewHolder holder = new MyViewHolder(itemView);

        try {
            // Attached once at creation; it reads getAdapterPosition() on each tap, so it follows
            // the holder as it is rebound to other rows.
            holder.categoryBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A holder with no position returns NO_POSITION (-1), so get(-1) throws
                        // and the catch ignores the tap before the listener runs.
                        final CategoryItem item = categoryItems.get(holder.getAdapterPosition());
                        mOnItemClickListener.onItemClick(view, holder.getAdapterPosition());
                    } catch (Throwable throwable) {}
                }
            });
        } catch (Throwable throwable) {

        }
        return holder;
    }

    /**
     * Sets the name, then the icon: a local resource is shown first, and a non-empty imgUrl then
     * loads into the same view over it. When resourceId is -1 and imgUrl is empty, no image or
     * visibility call is made for the row.
     */
    @Override
    public void onBindViewHolder(final CategoryGalleryAdapter.MyViewHolder holder, final int position) {

        holder.txtview.setText(categoryItems.get(position).name);

        if(categoryItems.get(position).resourceId != -1){
            holder.imageView.setImageResource(categoryItems.get(position).resourceId);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageError.setVisibility(View.GONE);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (categoryItems.get(position).imgUrl != null && !categoryItems.get(position).imgUrl.isEmpty()) {
            glide.load(categoryItems.get(position).imgUrl)
                    .listener(new RequestListener<Drawable>(){
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "ERROR");
                            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.imageView.setVisibility(View.INVISIBLE);
                            holder.imageError.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.e(TAG, "OK");
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageError.setVisibility(View.GONE);
                            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    }).into(holder.imageView);

        }
    }

    @Override
    public int getItemCount() {
        return categoryItems.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen. A null newsList makes addAll throw after the clear, leaving the list empty
     * with no notify.
     */
    public void onRefresh(List<CategoryItem> newsList) {
        if (categoryItems != null) {
            categoryItems.clear();
            categoryItems.addAll(newsList);
            notifyDataSetChanged();
        }
    }
}
