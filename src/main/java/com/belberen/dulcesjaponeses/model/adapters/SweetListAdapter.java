/*
 * Fills a list row with one sweet's thumbnail and title, reusing the recycled row when the list
 * offers one and inflating list_item_sweet otherwise.
 */
package com.belberen.dulcesjaponeses.model.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberen.dulcesjaponeses.R;
import com.belberen.dulcesjaponeses.dao.Sweet;

import java.util.ArrayList;

/**
 * Rows of SweetListFragment: each sweet's thumbnail and title, in the order of the list given.
 */
public class SweetListAdapter extends ArrayAdapter<Sweet> {

    public SweetListAdapter(Context context, ArrayList<Sweet> sweets) {
        super(context, R.layout.list_item_sweet, sweets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sweet, parent, false);
        }

        // Both views are set on every call, so a recycled row never keeps the previous sweet's
        // picture or text; a null thumbnail leaves the image empty.
        Sweet sweet = getItem(position);
        ((ImageView) row.findViewById(R.id.imgSweetThumbnail)).setImageBitmap(sweet.getThumbnail());
        ((TextView) row.findViewById(R.id.txtSweetListTitle)).setText(sweet.getTitle());

        return row;
    }
}
