/*
 * Holds fragments and their titles in two parallel lists for a FragmentPagerAdapter, and builds
 * the text-only tab views of the home screen. Pages must be registered through addFragment before
 * the pager reads the count. getTabView then looks up titles by the same positions.
 */
package com.sylatix.clubpersonal.adapter.tabs;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private static final String TAG = "TAB_FRG";
    /**
     * addFragment keeps this list the same length as mFragmentTitles, so index i in both refers to
     * the same page.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();
    protected int mTextSize;
    public TabFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, int textSize) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
        // Overwritten on each call, so the text size passed last applies to every tab.
        mTextSize = textSize;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the registered instance itself, and a position outside the registered range
        // throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    public View getTabView(Context context, TabLayout tabLayout, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_home_layout, tabLayout, false);
        TextView tv = v.findViewById(R.id.title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        // Only the first tab starts in the selected colour, while position 1 and later get the
        // unselected colour.
        if (position==0){
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorOnItemTab));
        } else if (position == 1) {
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorOffItemTab));
        } else{
            tv.setTextColor(ContextCompat.getColor(context, R.color.colorOffItemTab));
        }
        tv.setText(getPageTitle(position));
        tv.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        return v;
    }
}
