/*
 * Shows the Details tab of a coupon code: the description, the valid-to date, an optional link box
 * and seven day buttons marked as set or unset. After the view is created it sets viewCreated and
 * tells CodeItemDetailActivity through onDetailsTabFragmentCreated. Data then arrives through
 * updateData, which looks up and fills the views on each call and leaves them alone while
 * viewCreated is false. A click on the link box goes through onClick to toOptionalLink, which
 * hands the stored URL to the activity's toEcommerce.
 */
package com.sylatix.clubpersonal.fragments.code;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.codes.CodeItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.CouponCodeDetailItem;
import com.sylatix.clubpersonal.util.FontsHelper;

public class DetailsTabFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "DETAIL_FRG";

    private View view;

    private TextView txtDetail;
    private TextView txtExpiredDate;
    private CardView urlBox;
    private TextView urlTxt;

    /**
     * Last item passed to updateData. It is stored even when the view isn't ready, and onClick
     * reads its discountUrl again later.
     */
    private CouponCodeDetailItem mCodeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_detail_details, container, false);
        // The handler field is taken from the hosting activity, so this fragment must be hosted by
        // a BaseActivity or the cast throws.
        handler = ((BaseActivity)getActivity()).getHandler();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the activity is notified, so a call to updateData made from inside
        // onDetailsTabFragmentCreated already finds viewCreated true and fills the views.
        viewCreated = true;
        ((CodeItemDetailActivity) this.getActivity()).onDetailsTabFragmentCreated();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Drawables under the root are released before the reference is dropped, so this fragment
        // no longer holds the destroyed view hierarchy.
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The listener is only attached inside updateData, after mCodeItem is assigned, so
        // mCodeItem is set by the time a click arrives here. A null or empty URL does nothing, and
        // updateData normally hides the box in that case anyway.
        if(viewCreated && v.getId() == R.id.url_box){
            if(mCodeItem.discountUrl != null && !mCodeItem.discountUrl.isEmpty()){
                toOptionalLink();
            }
        }
    }

    public void updateData(CouponCodeDetailItem couponItem){
        Log.e(TAG, "updateData!!!!!");
        // Assigned before the viewCreated check, so an item given early is kept. Its views are
        // only filled by a later call made once viewCreated is true.
        mCodeItem = couponItem;

        if(viewCreated){

            // Views and fonts are looked up again on every call rather than cached, so repeated
            // calls simply re-apply the same typefaces and listener.
            txtDetail = view.findViewById(R.id.detail_txt);
            txtDetail.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            urlBox = view.findViewById(R.id.url_box);
            urlBox.setOnClickListener(this);
            urlTxt = view.findViewById(R.id.url_txt);

            txtExpiredDate = view.findViewById(R.id.detail_expired_txt);
            txtExpiredDate.setTypeface(FontsHelper.getInstance().robotoBoldFont);

            RelativeLayout sundayButton = view.findViewById(R.id.sunday_button);
            TextView sundayTxt = view.findViewById(R.id.sunday_txt);
            sundayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout mondayButton = view.findViewById(R.id.monday_button);
            TextView mondayTxt = view.findViewById(R.id.monday_txt);
            mondayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout tuesdayButton = view.findViewById(R.id.tuesday_button);
            TextView tuesdayTxt = view.findViewById(R.id.tuesday_txt);
            tuesdayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout wednesdayButton = view.findViewById(R.id.wednesday_button);
            TextView wednesdayTxt = view.findViewById(R.id.wednesday_txt);
            wednesdayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout thursdayButton = view.findViewById(R.id.thursday_button);
            TextView thursdayTxt = view.findViewById(R.id.thursday_txt);
            thursdayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout fridayButton = view.findViewById(R.id.friday_button);
            TextView fridayTxt = view.findViewById(R.id.friday_txt);
            fridayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            RelativeLayout saturdayButton = view.findViewById(R.id.saturday_button);
            TextView saturdayTxt = view.findViewById(R.id.saturday_txt);
            saturdayTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            TextView txtValidTo = view.findViewById(R.id.detail_expired_txt);
            txtValidTo.setTypeface(FontsHelper.getInstance().robotoBoldFont);


            // A null or empty date leaves the text view unchanged, showing the previous item's
            // date or the layout default. The same holds for the description below.
            if(mCodeItem.discountValidTo != null && !mCodeItem.discountValidTo.isEmpty()){
                txtExpiredDate.setText(getResources().getString(R.string.detail_valid_to, mCodeItem.discountValidTo));
            }

            if(mCodeItem.discountDescription != null && !mCodeItem.discountDescription.isEmpty()){
                txtDetail.setText(mCodeItem.discountDescription);
            }

            if(mCodeItem.discountUrl != null && !mCodeItem.discountUrl.isEmpty()){
                urlBox.setVisibility(View.VISIBLE);
                urlTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
                urlTxt.setText(mCodeItem.discountUrl);
            }else{
                urlBox.setVisibility(View.GONE);
            }

            // Keys 1 to 7 map to Sunday through Saturday. For example, a map with 2 and 6 true and
            // the other keys false lights Monday and Friday and greys the other five. An empty map
            // marks all seven days unset.
            if(mCodeItem.discountDayMap.size() > 0){
                setBackgroundButton(mCodeItem.discountDayMap.get(1), sundayTxt, sundayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(2), mondayTxt, mondayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(3), tuesdayTxt, tuesdayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(4), wednesdayTxt, wednesdayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(5), thursdayTxt, thursdayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(6), fridayTxt, fridayButton);
                setBackgroundButton(mCodeItem.discountDayMap.get(7), saturdayTxt, saturdayButton);
            }else {
                setBackgroundButton(false, sundayTxt, sundayButton);
                setBackgroundButton(false, mondayTxt, mondayButton);
                setBackgroundButton(false, tuesdayTxt, tuesdayButton);
                setBackgroundButton(false, wednesdayTxt, wednesdayButton);
                setBackgroundButton(false, thursdayTxt, thursdayButton);
                setBackgroundButton(false, fridayTxt, fridayButton);
                setBackgroundButton(false, saturdayTxt, saturdayButton);
            }
        }
    }

    /**
     * Set days get the filled drawable with black text. Unset days get the empty drawable with
     * light grey text.
     */
    private void setBackgroundButton(boolean isSetted, TextView dayTxt, View dayButton){
        if(isSetted){
            dayButton.setBackground(getResources().getDrawable(R.drawable.detail_filled_button));
            dayTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        }else{
            dayButton.setBackground(getResources().getDrawable(R.drawable.detail_empty_button));
            dayTxt.setTextColor(getResources().getColor(R.color.colorLightGrey));
        }
    }

    private void toOptionalLink() {
        // Any throwable from the cast or from toEcommerce is swallowed, so a failed open leaves the
        // screen unchanged.
        try {
            ((CodeItemDetailActivity)getActivity()).toEcommerce(mCodeItem.discountUrl);
        } catch (Throwable t) {
        }
    }

}
