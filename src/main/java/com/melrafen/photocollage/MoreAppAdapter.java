/*
 * Feeds a list of {title, store id} string pairs to a list view. Each row shows the title and
 * keeps the id as its tag. A click opens StoreHelper.STORE_PAGE plus that id with an ACTION_VIEW
 * intent.
 */
package com.melrafen.photocollage;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilano.common.utils.StoreHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per app of AppHelper.getMoreApps(), each {title, store id}; a tap opens its store page.
 */
class MoreAppAdapter extends BaseAdapter implements View.OnClickListener
{
    final MainActivity activity;
    List<String[]> apps;

    MoreAppAdapter(MainActivity activity, List<String[]> apps)
    {
        this.activity = activity;
        setApps(apps);
    }

    void setApps(List<String[]> apps)
    {
        // A null list becomes empty, so getCount returns 0. The list is stored as given, and
        // nothing here notifies the view of a change.
        this.apps = apps == null ? new ArrayList<String[]>() : apps;
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The listener is attached once at inflation; a reused row gets a new tag on every bind,
        // so a click reads the id of the row it shows now.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
            convertView.setOnClickListener(this);
        }
        ((TextView) convertView).setText(apps.get(position)[0]);
        convertView.setTag(apps.get(position)[1]);
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // The tag is the row's store id, added to the store page prefix.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreHelper.STORE_PAGE + v.getTag())));
    }
}
