/*
 * Fills one tab of a discount item screen with the item's description, an optional link box, seven
 * weekday buttons and an expiry line. onCreateView inflates the layout and takes the handler from
 * the host activity. onViewCreated marks the view as created and notifies
 * DiscountItemDetailActivity, which feeds the item in through updateData. updateData looks up the
 * child views, sets their fonts and text, and styles each weekday through setBackgroundButton. A
 * tap on the link box goes through onClick and toOptionalLink, which hands the item's url back to
 * the activity.
 */
package com.sylatix.clubpersonal.fragments.discount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.DiscountDetailItem;
import com.sylatix.clubpersonal.util.FontsHelper;

/**
 * The host must be a DiscountItemDetailActivity that is also a BaseActivity, because onCreateView
 * and onViewCreated cast getActivity() to these types without a check.
 */
public class DetailsTabFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "DETAIL_FRG";
    /**
     * The inflated root is kept so updateData can find child views later and onDestroyView can
     * unbind it; it is null after onDestroyView.
     */
    private View view;
    /**
     * Holds the item from the last updateData call that passed the guard; onClick reads its url.
     */
    private DiscountDetailItem mDataItem;

    private TextView txtDetail;
    private TextView txtExpiredDate;
    private TextView urlTxt;
    private CardView urlBox;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_detail_details, container, false);
        // handler is inherited from BaseFragment and is filled from the host activity here.
        handler = ((BaseActivity)getActivity()).getHandler();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before the activity is notified, so an updateData call made in response
        // is not dropped by its viewCreated guard.
        this.viewCreated = true;
        ((DiscountItemDetailActivity)getActivity()).onDetailsTabFragmentCreated();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Drawables are unbound while the view tree is still referenced, and only then is the
        // reference cleared.
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    // ------------------------------------------------------------
    // Click Listeners
    // ------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Clicks are ignored until the view exists, since before then mDataItem is never set.
        if (!viewCreated) {
            return;
        }
        switch (v.getId()) {
            case R.id.url_box:
                // The url is checked again on tap, so a null or empty url does nothing even if the
                // box is clicked.
                if (mDataItem.url != null && !mDataItem.url.isEmpty()) {
                    toOptionalLink();
                }
                break;
        }
    }


    /**
     * Called from DiscountItemDetailActivity to fill the tab with the item data
     */
    public void updateData(DiscountDetailItem item) {
        Log.e(TAG, "updateData!!!!!");
        // An item passed before the view is created is dropped, not stored, so the activity has to
        // send it again once onDetailsTabFragmentCreated has been called.
        if (!viewCreated) {
            return;
        }
        mDataItem = item;
        txtDetail = view.findViewById(R.id.detail_txt);
        txtDetail.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        urlBox = view.findViewById(R.id.url_box);
        urlBox.setOnClickListener(this);
        urlTxt = view.findViewById(R.id.url_txt);
        txtExpiredDate = view.findViewById(R.id.detail_expired_txt);
        txtExpiredDate.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        RelativeLayout sundayButton = view.findViewById(R.id.sunday_button);
        TextView sunTxt = view.findViewById(R.id.sunday_txt);
        sunTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout mondayButton = view.findViewById(R.id.monday_button);
        TextView monTxt = view.findViewById(R.id.monday_txt);
        monTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout tuesdayButton = view.findViewById(R.id.tuesday_button);
        TextView tueTxt = view.findViewById(R.id.tuesday_txt);
        tueTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout wednesdayButton = view.findViewById(R.id.wednesday_button);
        TextView wedTxt = view.findViewById(R.id.wednesday_txt);
        wedTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout thursdayButton = view.findViewById(R.id.thursday_button);
        TextView thursTxt = view.findViewById(R.id.thursday_txt);
        thursTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout fridayButton = view.findViewById(R.id.friday_button);
        TextView friTxt = view.findViewById(R.id.friday_txt);
        friTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        RelativeLayout saturdayButton = view.findViewById(R.id.saturday_button);
        TextView satTxt = view.findViewById(R.id.saturday_txt);
        satTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        TextView expiredTxt = view.findViewById(R.id.detail_expired_txt);
        expiredTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);


        // A null or empty description leaves whatever text detail_txt already shows.
        if (mDataItem.description != null && !mDataItem.description.isEmpty()) {
            txtDetail.setText(mDataItem.description);
        }
        // The link box is shown only for a non-empty url; GONE removes it from the layout so it
        // takes no space.
        if (mDataItem.url != null && !mDataItem.url.isEmpty()) {
            urlBox.setVisibility(View.VISIBLE);
            urlTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            urlTxt.setText(mDataItem.url);
        } else {
            urlBox.setVisibility(View.GONE);
        }

        // dayMap keys run from 1 for Sunday to 7 for Saturday. For example, a true value under key
        // 2 gives the Monday button the filled style, and an empty map marks all seven days as
        // off.
        if (mDataItem.dayMap.size() > 0) {
            setBackgroundButton(mDataItem.dayMap.get(1), sunTxt, sundayButton);
            setBackgroundButton(mDataItem.dayMap.get(2), monTxt, mondayButton);
            setBackgroundButton(mDataItem.dayMap.get(3), tueTxt, tuesdayButton);
            setBackgroundButton(mDataItem.dayMap.get(4), wedTxt, wednesdayButton);
            setBackgroundButton(mDataItem.dayMap.get(5), thursTxt, thursdayButton);
            setBackgroundButton(mDataItem.dayMap.get(6), friTxt, fridayButton);
            setBackgroundButton(mDataItem.dayMap.get(7), satTxt, saturdayButton);
        } else {
            setBackgroundButton(false, sunTxt, sundayButton);
            setBackgroundButton(false, monTxt, mondayButton);
            setBackgroundButton(false, tueTxt, tuesdayButton);
            setBackgroundButton(false, wedTxt, wednesdayButton);
            setBackgroundButton(false, thursTxt, thursdayButton);
            setBackgroundButton(false, friTxt, fridayButton);
            setBackgroundButton(false, satTxt, saturdayButton);
        }

        // validTo is passed as the format argument of detail_valid_to; an empty value keeps the
        // existing expiry text.
        if (!mDataItem.validTo.isEmpty()) {
            txtExpiredDate.setText(getResources().getString(R.string.detail_valid_to, mDataItem.validTo));
        }
    }

    /**
     * Sets the button background and text colour according to isOn
     */
    private void setBackgroundButton(boolean isOn, TextView txt, View button) {
        // On gives the filled drawable with azul_primario text, and off gives the empty drawable
        // with light grey text.
        if (isOn) {
            button.setBackground(getResources().getDrawable(R.drawable.detail_filled_button));
            txt.setTextColor(getResources().getColor(R.color.azul_primario));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.detail_empty_button));
            txt.setTextColor(getResources().getColor(R.color.colorLightGrey));
        }
    }

    private void toOptionalLink() {
        // Any exception or error from the cast or from toLink is caught and ignored.
        try {
            ((DiscountItemDetailActivity) getActivity()).toLink(mDataItem.url);

        } catch (Throwable t) {
        }
    }
}
