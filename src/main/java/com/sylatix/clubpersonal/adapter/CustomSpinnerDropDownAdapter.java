package com.sylatix.clubpersonal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sylatix.clubpersonal.util.FontsHelper;

import java.util.List;

/**
 * Rows of a single-choice list dialog: the value at the selected position is shown checked.
 */
public class CustomSpinnerDropDownAdapter extends BaseAdapter {

    private final List<String> values;
    private final int selected;

    public CustomSpinnerDropDownAdapter(List<String> values, int selected) {
        this.values = values;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public String getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            row.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        }
        row.setText(values.get(position));
        row.setChecked(position == selected);
        return row;
    }
}
