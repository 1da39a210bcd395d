/*
 * Builds the custom tab views for a detail screen. Each tab gets an icon and the shared text size,
 * and its slot in the TabLayout gets a fixed width. The first tab is also coloured and its icon
 * tinted with the primary dark colour. Titles and text size come from the pages registered through
 * the parent adapter's addFragment.
 */
package com.sylatix.clubpersonal.adapter.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.google.android.material.tabs.TabLayout;

public class TabDetailFragmentAdapter extends TabFragmentAdapter {
    private int widthPixels;
    public TabDetailFragmentAdapter(int widthPixels, @NonNull FragmentManager fm) {
        super(fm);
        this.widthPixels = widthPixels;
    }

    @Override
    public View getTabView(Context context, TabLayout tabLayout, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_detail_layout, tabLayout, false);
        TextView tv = v.findViewById(R.id.title);
        // The TabLayout's first child is its tab strip, and the strip's child at position is that
        // tab's slot; the tab must already be added to the layout, or this returns null.
        LinearLayout wrapper = (LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(position);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        // The widths below are written into this same params object and are given in dp, e.g. 110
        // dp converted to pixels for the screen density.
        wrapper.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // The first tab and any tab from the third on are 110 dp wide and the second is 155 dp, so
        // on a 480 dpi screen 110 dp becomes 330 px.
        if (position==0){
            params.width = (int) convertDpToPixel(110);
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_details, 0, 0, 0);
            // Index 0 of the relative drawables is the start drawable just set, which is tinted to
            // match the text colour.
            Drawable[] drawables = tv.getCompoundDrawablesRelative();
            Drawable leftDrawable   = drawables[0];
            leftDrawable.setColorFilter(context.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        } else if (position == 1) {
            params.width = (int) convertDpToPixel(155);
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_location, 0, 0, 0);
        } else{
            params.width = (int) convertDpToPixel(110);
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_legals, 0, 0, 0);
        }
        tv.setText(getPageTitle(position));
        tv.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        return v;
    }

    /**
     * Scales by the system density over the 160 dpi baseline and rounds, so 155 dp at 320 dpi
     * gives 310 px; the result is a whole number returned as a float.
     */
    private float convertDpToPixel(float dp){
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
