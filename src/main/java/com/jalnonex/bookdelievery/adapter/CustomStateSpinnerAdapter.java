/*
 * Feeds a spinner from a list of SpinnerStateModel entries. The count, the items and the ids are
 * read straight from the list, and each row is the platform's simple spinner item showing the
 * entry's name.
 */
package com.jalnonex.bookdelievery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnonex.bookdelievery.model.SpinnerStateModel;

import java.util.ArrayList;

public class CustomStateSpinnerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<SpinnerStateModel> spinnerList;

    public CustomStateSpinnerAdapter(Context applicationContext, ArrayList<SpinnerStateModel> list) {
        this.context = applicationContext;
        this.spinnerList = list;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return spinnerList.size();
    }

    @Override
    public Object getItem(int i) {
        return spinnerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the entry's own id, not its position. With ids 7 and 3 in that order,
        // position 1 gives 3.
        return spinnerList.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates its own row. BaseAdapter's getDropDownView defaults to getView, so
        // the open dropdown shows this same row.
        view = inflater.inflate(android.R.layout.simple_spinner_item, viewGroup, false);
        TextView name = view.findViewById(android.R.id.text1);
        name.setText(spinnerList.get(i).getName());
        return view;
    }
}
