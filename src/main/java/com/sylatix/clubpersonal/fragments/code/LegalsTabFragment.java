/*
 * Shows the Legals tab of a coupon code as a single block of text. The text view is found and
 * given its font as soon as the layout is inflated. onViewCreated then sets viewCreated and
 * notifies CodeItemDetailActivity through onLegalsTabFragmentCreated. updateData writes the legal
 * text only while viewCreated is true.
 */
package com.sylatix.clubpersonal.fragments.code;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.codes.CodeItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.CouponCodeDetailItem;
import com.sylatix.clubpersonal.util.FontsHelper;

public class LegalsTabFragment extends BaseFragment{

    private static final String TAG = "LEGALS_FRG";

    private View view;

    private TextView legalsTxt;

    private CouponCodeDetailItem mCodeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_detail_legals, container, false);
        // As in the Details tab, the host must be a BaseActivity for this cast to succeed.
        handler = ((BaseActivity)getActivity()).getHandler();

        legalsTxt = view.findViewById(R.id.legals_txt);
        legalsTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        ((CodeItemDetailActivity) this.getActivity()).onLegalsTabFragmentCreated();
    }

    public void updateData(CouponCodeDetailItem couponItem){
        Log.e(TAG, "updateData...");
        // Unlike the Details tab, an item passed before the view exists is dropped entirely,
        // mCodeItem included, so nothing is shown until a later call arrives after
        // onLegalsTabFragmentCreated.
        if(viewCreated){
            mCodeItem = couponItem;
            legalsTxt.setText(mCodeItem.discountLegals);
        }
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Same teardown as the Details tab: drawables are released before the root reference is
        // cleared.
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

}
