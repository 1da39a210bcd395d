/*
 * Shows notification categories as rows with a name and a checkbox, and reports user changes to a
 * listener with the row position and the new state. The checkbox listener is attached once per
 * holder and reads the current adapter position when it fires, so recycling does not mix up rows.
 * onBindViewHolder sets the box while the holder's binding flag is raised, so only user taps reach
 * the listener. onRefresh replaces the categories and rebinds every row.
 */
package com.sylatix.clubpersonal.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.adapter.OnItemCheckedChangeListener;
import com.sylatix.clubpersonal.model.NotificationCategory;
import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for notification categories list
 *
 */

public class NotificationCategoryAdapter extends RecyclerView.Adapter<NotificationCategoryAdapter.MyViewHolder> {
    private static final String TAG = "CATEG_NOTIF_ADPT";
    /**
     * Starts as the shared immutable empty list. The constructor swaps in an ArrayList, which
     * onRefresh needs because it adds to this list in place.
     */
    private List<NotificationCategory> notifCategoryList = Collections.emptyList();
    private RequestManager glide;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    public NotificationCategoryAdapter() {
        notifCategoryList = new ArrayList<>();
     }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener){
        mOnItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView mCategoryText;
        private CheckBox mCategoryCheck;
        /**
         * True only while onBindViewHolder sets the checkbox, so the change listener knows the
         * change did not come from the user.
         */
        private boolean mBinding;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCategoryText = (TextView) itemView.findViewById(R.id.category_txt);
            mCategoryText.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mCategoryCheck = (CheckBox) itemView.findViewById(R.id.category_check);
        }
    }

    @Override
    public NotificationCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_category_item, parent, false);
        final NotificationCategoryAdapter.MyViewHolder holder = new NotificationCategoryAdapter.MyViewHolder(itemView);
        try {
            holder.mCategoryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (holder.mBinding) {
                        return;
                    }
                    // getAdapterPosition is read at the moment of the change. It can be
                    // RecyclerView.NO_POSITION while the adapter's data is being updated.
                    mOnItemCheckedChangeListener.onItemChecked(buttonView, holder.getAdapterPosition(), isChecked);
                }
            });
        } catch (Throwable e) {
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(NotificationCategoryAdapter.MyViewHolder holder, int position) {
        holder.mCategoryText.setText(notifCategoryList.get(position).name);
        // setChecked fires the listener above whenever the state actually changes. The holder is
        // marked as binding meanwhile, so the listener ignores changes made here.
        holder.mBinding = true;
        holder.mCategoryCheck.setChecked(notifCategoryList.get(position).checked);
        holder.mBinding = false;
        // The enabled state is applied after the check, so a disabled category still shows its
        // stored checked value.
        holder.mCategoryCheck.setEnabled(notifCategoryList.get(position).enable);
    }

    @Override
    public int getItemCount() {
        return notifCategoryList.size();
    }

    public void onRefresh(List<NotificationCategory> categories)
    {
        // The list is never null after construction, so the categories are always copied in and
        // all rows rebound.
        if(notifCategoryList != null)
        {
            notifCategoryList.clear();
            notifCategoryList.addAll(categories);
            notifyDataSetChanged();
        }
    }
}
