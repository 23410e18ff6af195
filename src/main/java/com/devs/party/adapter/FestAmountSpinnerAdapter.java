/*
 * Feeds a spinner from one of two sources: a list of billing items or a string array resource,
 * whichever the chosen constructor stored. getCount and getView check the list first and fall back
 * to the array. getItem and getItemText read only the list.
 */
package com.devs.party.adapter;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.devs.party.R;
import com.devs.party.domain.FestInAppBilling;

import java.util.List;

public class FestAmountSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private List<FestInAppBilling> fiabList;
    CharSequence[] strings;

    public static final int GUEST_KEY = 123;

    public FestAmountSpinnerAdapter(Context context, List<FestInAppBilling> fiabList){
        this.context = context;
        this.fiabList = fiabList;
    }

    public FestAmountSpinnerAdapter(Context context, @ArrayRes int textArrayResId) {
        this.context = context;
        this.strings = context.getResources().getTextArray(textArrayResId);
    }

    @Override
    public int getCount() {
        // The list is checked before the array, and with neither source set the spinner gets zero
        // rows.
        if (fiabList != null)
            return fiabList.size();
        else if (strings != null)
            return strings.length;
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return fiabList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemText(int position) {
        return fiabList.get(position).getDesc();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the recycled view passed in is never reused.
        View v = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView label = (TextView)v.findViewById(R.id.title);
        TextView price = (TextView)v.findViewById(R.id.price);
        if (fiabList != null) {
            label.setText(fiabList.get(position).getDesc());
            // The price is wrapped in parentheses with inner spaces, so a price of 5 shows as "( 5
            // )".
            price.setText("( " + fiabList.get(position).getPrice() + " )");
        } else {
            // Array-backed rows set only the label, so the price view keeps whatever the layout
            // gives it.
            label.setText(strings[position]);
        }
        return v;
    }
}
