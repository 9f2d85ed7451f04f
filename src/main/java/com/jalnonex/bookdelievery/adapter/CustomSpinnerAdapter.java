/*
 * Supplies spinner rows from a list of SpinnerItemModel, each row showing the item's status text
 * beside a small view tinted with the item's color. The constructor stores the caller's list
 * reference, so getCount reads its current size on every call and getView indexes the same list by
 * position.
 */
package com.jalnonex.bookdelievery.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnonex.bookdelievery.R;
import com.jalnonex.bookdelievery.model.SpinnerItemModel;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int flags[];
    ArrayList<SpinnerItemModel> spinnerList=new ArrayList<>();

    public CustomSpinnerAdapter(Context applicationContext,ArrayList<SpinnerItemModel> list) {
        this.context = applicationContext;
        this.spinnerList =list;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
       return spinnerList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position and id 0 below, so a selection has to be resolved by
        // position against the list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed view is not reused. getColor is
        // passed to ContextCompat as a color resource id, not a raw ARGB value.
        view = inflater.inflate(R.layout.spinner_item, null);
        TextView status = view.findViewById(R.id.txtStatus);
        View colorView = view.findViewById(R.id.viewColor);
        status.setText(spinnerList.get(i).getStatus());
        colorView.setBackgroundTintList(ContextCompat.getColorStateList(context, spinnerList.get(i).getColor()));
        return view;
    }
}
