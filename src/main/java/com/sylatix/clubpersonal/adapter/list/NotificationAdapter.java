/*
 * Lists notifications with an optional round image, a subject, a formatted date and a message body
 * that expands and collapses when the row is tapped. onCreateViewHolder records the parent's
 * context, which setupView later uses for Glide and string resources, so rows are bound only after
 * a holder has been created. Dates go through dayFormat and hourFormat and are assembled with a
 * string resource. Every bind resets a row to collapsed, because holders are recycled between
 * notifications. onRefresh swaps in a new list and redraws all rows.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.model.Notification;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list of Messages.
 *
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private static final String TAG = "NotifADP";
    private List<Notification> mList;
    private Context ctx;
    private RequestManager glide;

    private OnNextPageListener mOnNextPageListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The list this adapter serves. It is used as the transition scene root, so a row expanding or
     * collapsing also animates the rows around it.
     */
    private RecyclerView mRecyclerView;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public NotificationAdapter(RecyclerView rv, RequestManager glide) {
        this.glide = glide;
        mList = new ArrayList<>();
        mRecyclerView = rv;
        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dayFormat = new SimpleDateFormat(DAY_FORMAT);
        hourFormat = new SimpleDateFormat(HOUR_FORMAT);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemViewContainer = null;
        public ImageView itemImg = null;
        public ImageView itemIcon = null;
        public TextView itemTitle = null;
        public TextView itemMssg = null;
        public TextView itemDateData = null;
        public Bitmap mBitmap;
        public RelativeLayout messageBox = null;

        public ViewHolder(View itemView) {
            super(itemView);
            itemViewContainer = itemView;
            itemImg = (ImageView)itemView.findViewById(R.id.item_img);
            itemIcon = (ImageView)itemView.findViewById(R.id.item_icon);
            itemTitle = (TextView)itemView.findViewById(R.id.item_title);
            itemTitle.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            itemMssg = (TextView)itemView.findViewById(R.id.item_mssg);
            itemMssg.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            itemDateData = (TextView)itemView.findViewById(R.id.item_date_data);
            itemDateData.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            messageBox = (RelativeLayout) itemView.findViewById(R.id.message_box);
        }
    }

    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String DAY_FORMAT = "dd/MMMM";
    public static final String HOUR_FORMAT = "hh:mm a";
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat hourFormat;

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Keeps the parent context for setupView. Binding happens only on holders this method
        // created, so the context is set before its first use.
        ctx = viewGroup.getContext();
        View v = LayoutInflater.from(ctx).inflate(R.layout.adapter_item_notification, viewGroup, false);

        ViewHolder holder = new ViewHolder(v);


        return  holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder dateItem, int position) {
        if (position<mList.size()) setupView(dateItem, position, mList.get(position));
        else {
            if (mOnNextPageListener != null) mOnNextPageListener.onNext();
        }
    }

    private void setupView(final ViewHolder holder, final int position, Notification item) {
        holder.itemIcon.setTag(position);
        // The placeholder is set first so a recycled row does not show the previous notification's
        // picture. Rows without an image URL keep it.
        holder.itemImg.setImageResource(R.drawable.notif_back);
        holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (item.imgUrl != null && !item.imgUrl.isEmpty()) {
            Glide.with(ctx)
                    .load(item.imgUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "ERROR LOADING IMAGE: "+e.getMessage());
                            // Returning false lets Glide go on to show the error drawable given
                            // below.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.notif_back))
                    .into(holder.itemImg);
        }

        holder.itemTitle.setText(item.subject);
        holder.itemMssg.setText(item.message);
        // dayFormat (dd/MMMM) gives the day and the full month name joined by a slash, in the
        // default locale. Splitting on the slash must give exactly two parts; otherwise the date
        // text stays empty.
        String dayDesc = dayFormat.format(item.date);
        Log.e(TAG, "S1: "+dayDesc);
        String daySplit[] = dayDesc.split("/");
        String dateDesc = "";
        if(daySplit.length == 2)
        {
            String hourDesc = hourFormat.format(item.date);
            // The month name gets a capital first letter, and the hh:mm a time is lowercased so
            // its AM/PM marker shows in lower case. Both go with the day into the notif_date
            // resource.
            dateDesc = ctx.getResources().getString(R.string.notif_date, daySplit[0], capitalizeFirstLetter(daySplit[1]), hourDesc.toLowerCase());
        }
        holder.itemDateData.setText(dateDesc);
        // Collapse on every bind, because the recycled holder may have been expanded for another
        // notification.
        holder.messageBox.setVisibility(View.GONE);
        holder.itemIcon.setImageResource(R.drawable.ic_down_arrow_blue);
        holder.itemView.setActivated(false);

        holder.itemViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "click");
                // A hidden message box means the row is collapsed, so this tap opens it.
                boolean opened = (holder.messageBox.getVisibility() == View.GONE);
                ChangeBounds mTransition = new ChangeBounds();
                mTransition.setDuration(125);

                if(opened)
                {
                    holder.messageBox.setVisibility(View.VISIBLE);
                    holder.itemIcon.setImageResource(R.drawable.ic_up_arrow_blue);
                }
                else
                {
                    holder.messageBox.setVisibility(View.GONE);
                    holder.itemIcon.setImageResource(R.drawable.ic_down_arrow_blue);
                }

                TransitionManager.beginDelayedTransition(mRecyclerView, mTransition);
                holder.itemView.setActivated(opened);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only notifications are counted, with no extra loading row.
        return mList.size();
    }

    public void onRefresh(List<Notification> messages)
    {
        // mList is set in the constructor and never reassigned, so this always runs. The messages
        // are copied into it.
        if(mList != null)
        {
            mList.clear();
            mList.addAll(messages);
            notifyDataSetChanged();
        }
    }
    public void onRefresh(int index)
    {
        notifyItemChanged(index);
    }

    /**
     * Upper-cases only the first character, so a month name such as march becomes March. Null and
     * empty strings come back unchanged.
     */
    public String capitalizeFirstLetter(String original)
    {
        if(original == null || original.length() == 0) {
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
}
