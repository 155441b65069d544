/*
 * Supplies Category items to a spinner, showing each title in black in the closed spinner and in
 * dark gray with extra padding in the drop-down list. Both views come from ArrayAdapter and are
 * only recoloured and retitled here.
 */
package com.xyz.setringtone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xyz.setringtone.model.Category;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Category>
{
    private Context context;
    private List<Category> categoryList;

    public SpinnerAdapter(Context context, int resource, List<Category> categoryList)
    {
        super(context, resource, categoryList);
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getCount()
    {
        return categoryList.size();
    }

    @Override
    public Category getItem(int i)
    {
        return categoryList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // The cast holds only when the resource given to the constructor is a TextView layout; the
        // item's title replaces the text ArrayAdapter set.
        TextView textView = (TextView) super.getView(position, view, parent);
        textView.setTextColor(Color.BLACK);
        textView.setText(categoryList.get(position).getTitle());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTextColor(Color.DKGRAY);
        // Padding values are in pixels: 20 left and right, 30 top and bottom.
        textView.setPadding(20, 30, 20, 30);
        textView.setText(categoryList.get(position).getTitle());
        return textView;
    }
}
