/*
 * Shows a paged list of game award entries. Each row has a circular image, a title, a partner
 * name, an optional code and an expandable detail area with two WebViews for uses and legal text.
 * When the list is not empty and more pages are expected, one progress row is added after the last
 * item. Binding that row calls the next-page listener, and the caller then passes the full list
 * loaded so far back through onRefresh(List), which replaces the content. The caller calls
 * setThereAreMoreItems(false) when no pages remain. Tapping the arrow toggles the details, and
 * tapping the e-commerce link reports the row position to the item click listener.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.model.GameAwardInfoItem;
import com.sylatix.clubpersonal.model.GameAwardItem;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.List;

public class GameAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AwardADP";
    private List<GameAwardInfoItem> mList;
    private OnItemClickListener mOnItemClickListener;
    private OnNextPageListener mOnNextPageListener;

    /**
     * Glide requests made through this manager follow its lifecycle; it loads each row's image and
     * clears stale requests on rebind.
     */
    private RequestManager glide;
    /**
     * Only the width is read, to choose the WebView initial scale.
     */
    private DisplayMetrics metrics;
    private GameAwardItem mItemSelected;
    /**
     * Starts true, so the first non-empty list shows a progress row until the caller turns paging
     * off.
     */
    private boolean thereAreMoreItems = true;

    public GameAwardAdapter(DisplayMetrics metrics, RequestManager glide) {
        this.metrics = metrics;
        this.glide = glide;

        mList = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The listener runs each time the progress row is bound, which can happen more than once for
     * the same page, for example when that row scrolls off screen and back.
     */
    public void setOnNextPageListener(final OnNextPageListener mOnNextPageListener) {
        this.mOnNextPageListener = mOnNextPageListener;
    }

    /**
     * Changes getItemCount by one for a non-empty list; no notify call is made here, so the
     * RecyclerView sees the change only after a later notify such as onRefresh.
     */
    public void setThereAreMoreItems(boolean thereAreMoreItems) {
        this.thereAreMoreItems = thereAreMoreItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        // View types come from getItemViewType.
        switch (viewType) {
            // progress row
            case ConstantsUtil.ITEM_LOADING: {
                Log.e(TAG, "Create Loading --------------------------------");
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_progress, parent, false);
                holder = new LoadingVH(v);
                break;
            }
            // award row
            case ConstantsUtil.ITEM_AWARD: {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_game_award, parent, false);
                // The award holder keeps the parent's context along with its views.
                holder = new ViewHolder(parent.getContext(), v);
                break;
            }
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 items, positions 0 to 9 are award rows and position 10 is the progress
        // row.
        return position < mList.size() ? ConstantsUtil.ITEM_AWARD : ConstantsUtil.ITEM_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Positions at or past the list size can only be the progress row, which has no data to
        // bind.
        if (position < mList.size()) {
            setupView(holder, position, mList.get(position));
        } else {
            if (mOnNextPageListener != null) {
                mOnNextPageListener.onNext();
            }
        }
    }

    /**
     * Populate item views
     */
    private void setupView(RecyclerView.ViewHolder holder1, int position, final GameAwardInfoItem item) {
        final ViewHolder holder = (ViewHolder) holder1;

        holder.itemBox.setTag(position);
        // Clearing cancels any request still running for this view's previous row, so a late image
        // cannot land on it; the placeholder stays when there is no URL.
        glide.clear(holder.itemImg);
        holder.itemImg.setImageResource(R.drawable.ic_default_img);
        holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
            glide.load(item.imgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed( GlideException e, Object model,
                                                     Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on and show the error drawable given
                            // in the request options.
                            Log.e(TAG, "ERROR LOADING PARTNER LOGO IMAGE: " + e.getMessage());
                            holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded drawable into the view
                            // itself.
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform()
                            .error(R.drawable.ic_default_img))
                    .into(holder.itemImg);
        }

        holder.itemTitle.setText(item.title);
        holder.itemPartner.setText(item.partnerName);
        // Only a type equal to PREMIO shows the code; any other type hides it. item.type must not
        // be null, or equals throws.
        boolean isPrize = item.type.equals("PREMIO");
        if( isPrize ) {
            holder.itemCode.setVisibility(View.VISIBLE);
            holder.itemCode.setText(item.code);
        } else {
            holder.itemCode.setVisibility(View.GONE);
        }

        // Every bind starts collapsed with a down arrow, so expansion is not kept across recycling
        // or refreshes.
        holder.detailBox.setVisibility(View.GONE);
        holder.itemArrow.setImageResource(R.drawable.ic_down_arrow_grey);

        // Settings and a new WebViewClient are applied to both WebViews on every bind, replacing
        // the client set before.
        setWebView(holder.webViewUses);
        setWebView(holder.webViewLegals);

        // An empty branchOffices hides the uses label and its WebView; the legal text has no such
        // check and is always loaded.
        if( item.branchOffices.isEmpty() ) {
            holder.usesLabel.setVisibility(View.GONE);
            holder.webViewUses.setVisibility(View.GONE);
        } else {
            holder.usesLabel.setVisibility(View.VISIBLE);
            holder.webViewUses.setVisibility(View.VISIBLE);
            // A null base URL loads the string as inline HTML, and the content type declares UTF-8
            // so accented characters decode correctly.
            holder.webViewUses.loadDataWithBaseURL(null, item.branchOffices, "text/html; charset=utf-8", "UTF-8", null);
        }

        holder.webViewLegals.loadDataWithBaseURL(null, item.legals, "text/html; charset=utf-8", "UTF-8", null);

        // Only the link's visibility depends on ecommerce; the click listener below is attached
        // either way.
        if( item.ecommerce.isEmpty() ) {
            holder.ecommerceLink.setVisibility(View.GONE);
        } else {
            holder.ecommerceLink.setVisibility(View.VISIBLE);
        }

        holder.ecommerceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOnItemClickListener must be set before a link can be tapped; the row position
                // is read when the click happens.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });

        holder.itemArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // True when the details are hidden, so the tap expands them; expanded rows show an
                // up arrow and collapsed rows a down arrow.
                boolean isVisible = (holder.detailBox.getVisibility() == View.GONE);

                // apply transition
                ChangeBounds transition = new ChangeBounds();
                transition.setDuration(125);

                if(isVisible) {
                    holder.detailBox.setVisibility(View.VISIBLE);
                    holder.itemArrow.setImageResource(R.drawable.ic_up_arrow_grey);
                } else {
                    holder.detailBox.setVisibility(View.GONE);
                    holder.itemArrow.setImageResource(R.drawable.ic_down_arrow_grey);
                }

                // The transition is rooted at this row's box, so bounds inside the row are
                // animated over 125 ms as the details appear or disappear.
                TransitionManager.beginDelayedTransition(holder.itemBox, transition);
                holder.itemView.setActivated(isVisible);
            }
        });
    }

    /**
     * @return the total number of items in the data set held by the adapter.
     */
    @Override
    public int getItemCount() {
        // Example: 10 items with more expected give 11 rows, and 10 items with none left give 10.
        // An empty list gives 0, so no progress row is bound and the next-page listener is not
        // called until the first page arrives.
        return mList.size() > 0 ? mList.size() + (thereAreMoreItems ? 1 : 0) : 0;
    }


    /**
     * Refresh All
     */
    public void onRefresh( List<GameAwardInfoItem> newList ) {
        // Replaces the content in place and redraws every row; for paging the caller passes all
        // items loaded so far, not just the new page.
        if(mList != null) {
            mList.clear();
            mList.addAll(newList);
            notifyDataSetChanged();
        }
    }


    /**
     * Refresh single row
     */
    public void onRefresh( int position ) {
        notifyItemChanged(position);
    }



    private void setWebView(WebView webView) {
        // setInitialScale takes a percentage; a screen wider than 480 pixels, such as 1080, gets
        // 174, and narrower screens get 110.
        int webScale = (metrics.widthPixels > 480) ? 174 : 110;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished....");
                // After each page load, a script sets the body text color; it runs only because
                // JavaScript is enabled below.
                view.loadUrl("javascript:document.body.style.setProperty(\"color\", \"#535353\");");
            }
        });

        WebSettings settings = webView.getSettings();
        // Caching is turned off, so each load renders the HTML string it is given.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(false);
        // Built-in zoom keeps pinch gestures working while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); // Hide zoom controls
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);

        // Scrollbars and fading edges are turned off on both axes.
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);

        webView.setInitialScale(webScale);
    }

    /**
     * Progress View
     */
    public static class LoadingVH extends RecyclerView.ViewHolder {
        /**
         * The progress row has no fields because nothing is bound to it; binding it only triggers
         * the next-page listener.
         */
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * The ViewHolder class includes all required resources
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public Context ctx;
        public View itemViewContainer = null;
        public ConstraintLayout itemBox = null;
        public TextView itemTitle = null;
        public TextView itemPartner;
        public ImageView itemImg;
        public ImageView itemArrow;
        public TextView itemCode;
        public RelativeLayout detailBox;
        public TextView usesLabel;
        public WebView webViewUses;
        public TextView legalsLabel;
        public WebView webViewLegals;
        /**
         * Private, but the outer adapter still reads it in setupView, since Java lets enclosing
         * classes reach nested-class members.
         */
        private TextView ecommerceLink;

        public Bitmap mBitmap;

        public ViewHolder(Context ctx, View view) {
            super(view);
            this.ctx = ctx;
            this.itemViewContainer = view;
            // itemBox holds the row's position tag and is the root of the expand and collapse
            // transition.
            this.itemBox = (ConstraintLayout) view.findViewById( R.id.item_box );
            this.itemTitle = (TextView) view.findViewById( R.id.item_title );
            this.itemTitle.setTypeface(FontsHelper.getInstance().robotoBlackFont );
            this.itemPartner = (TextView) view.findViewById( R.id.item_partner );
            this.itemPartner.setTypeface(FontsHelper.getInstance().robotoRegularFont );
            this.itemImg = (ImageView) view.findViewById( R.id.item_img );
            this.itemArrow = (ImageView) view.findViewById(R.id.item_arrow);
            this.itemCode = (TextView) view.findViewById(R.id.item_code);
            this.detailBox = (RelativeLayout) view.findViewById(R.id.detail_box);
            this.usesLabel = (TextView) view.findViewById(R.id.uses_label);
            this.usesLabel.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            this.webViewUses = (WebView) view.findViewById(R.id.web_view_uses);
            this.ecommerceLink = (TextView) view.findViewById(R.id.ecomerce_link);
            this.ecommerceLink.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            this.legalsLabel = (TextView) view.findViewById(R.id.legals_label);
            this.legalsLabel.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            this.webViewLegals = (WebView) view.findViewById(R.id.web_view_legals);
        }


    }
}
