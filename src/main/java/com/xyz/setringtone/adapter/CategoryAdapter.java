/*
 * Binds a list of Category objects to list rows that show each category's title, reusing row views
 * through a ViewHolder kept in the view's tag. getView fills in the title and plays a slide-up
 * animation on a row whose position is beyond the last animated one, which lastPosition tracks.
 */
package com.xyz.setringtone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xyz.setringtone.R;
import com.xyz.setringtone.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter
{
    public ArrayList<Category> data;
    Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Position of the last animated row; it starts at -1 so that the first row, at position 0,
     * animates.
     */
    private int lastPosition = -1;

    public CategoryAdapter(ArrayList<Category> categoryArrayList, Activity activity)
    {
        data = categoryArrayList;
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the Category, so callers that need the item read data
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    static class ViewHolder
    {
        TextView title;
    }

    /**
     * Holder of the row being bound; as a field rather than a local, it only means something
     * during a getView call.
     */
    ViewHolder viewHolder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_category_item, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.category_title);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(data.get(position).getTitle());
        // A row animates only when it moves past lastPosition. After a row at or below it,
        // lastPosition becomes that position plus one: showing position 3 after 7 sets it to 4, so
        // a following row at 5 animates again.
        if (position > lastPosition)
        {
            try
            {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
                convertView.startAnimation(animation);
                lastPosition = position;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
            lastPosition = position + 1;

        return convertView;
    }
}
