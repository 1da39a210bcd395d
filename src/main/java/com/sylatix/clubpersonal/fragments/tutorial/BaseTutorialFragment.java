/*
 * Gives each tutorial page fragment a shared view lifecycle, so a subclass only has to name a
 * layout. The layout's root must be a RelativeLayout, and it is set not to clip its children or
 * its padding. Creating the view also takes the host's handler and sets a font. Destroying the
 * view passes the kept root to the inherited drawable unbinding.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.util.FontsHelper;

public abstract class BaseTutorialFragment extends BaseFragment {

    private View view;

    /**
     * The layout's root element must be a RelativeLayout, or the cast in onCreateView throws
     * ClassCastException.
     */
    protected abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(getLayout(), container, false);

        view = rootView;

        // The host must be a BaseActivity; any other activity fails this cast.
        this.handler = ((BaseActivity) getActivity()).getHandler();

        rootView.setClipChildren(false);
        rootView.setClipToPadding(false);

        setupFonts(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout rootLayout = (RelativeLayout) getView();
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
    }

    private void setupFonts(View view) {
        TextView text = (TextView) view.findViewById(R.id.tutor_txt);
        // Layouts without a tutor_txt view are allowed and just keep their default typeface.
        if (text != null)
            text.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    @Override
    public void onDestroyView() {
        Log.e("BASE_FRG", "onDestroyView !!!!!!!!!!!! ------------------------");
        // Uses the kept root rather than getView, then clears it so the fragment no longer holds
        // the destroyed hierarchy.
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }
}
