/*
 * Shows a discount item's legal text in a tab. onCreateView inflates the layout and sets the font
 * on the text view once. onViewCreated then marks the view as ready and notifies
 * DiscountItemDetailActivity, which supplies the item through updateData. Calls to updateData made
 * before the view is ready are ignored.
 */
package com.sylatix.clubpersonal.fragments.discount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.DiscountDetailItem;
import com.sylatix.clubpersonal.util.FontsHelper;

public class LegalsTabFragment extends BaseFragment {
    private static final String TAG = "LEGALS_FRG";
    private View view;
    private TextView legalsTxt;
    private DiscountDetailItem mDataItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_detail_legals, container, false);
        handler = ((BaseActivity)getActivity()).getHandler();
        // The text view is looked up once here, and updateData writes into this field.
        legalsTxt = view.findViewById(R.id.legals_txt);
        legalsTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before notifying the activity so that an updateData call made in
        // response passes the guard.
        this.viewCreated = true;
        ((DiscountItemDetailActivity)getActivity()).onLegalsTabFragmentCreated();
    }

    public void updateData(DiscountDetailItem item) {
        // An item sent before the view exists is dropped, not kept for later.
        if (!viewCreated) {
            return;
        }
        mDataItem = item;

        legalsTxt.setText(mDataItem.legals);
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // The view is unbound first and then released, because unbindDrawables needs the tree.
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }
}
