/*
 * Pager adapter with one page for each entry in names, paired with a TitleProvider that supplies
 * the page titles. Each page is a ListView whose adapter is a new UsageListViewAdapter built for
 * that page index. Page order must therefore match the position cases in UsageListViewAdapter.
 */
package com.talvovan.speed.info.data.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talvovan.speed.info.R;

import org.taptwo.android.widget.TitleProvider;

public class ListViewAdapter extends BaseAdapter implements
        TitleProvider {

    /**
     * Index order must match UsageListViewAdapter's cases: 0 WiFi upload, 1 WiFi download, 2 WiFi
     * total, 3 mobile total, 4 mobile download, 5 mobile upload.
     */
    private static final String[] names =
            {"WIFI Up.", "WIFI Down.", "WIFI Total", "MOBILE Total", "MOBILE Dwon.", "MOBILE Up."};
    Context context;
    LayoutInflater inflater;

    public ListViewAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {

            // The holder keeps the inner ListView so a recycled page can skip findViewById.
            v = inflater.inflate(R.layout.list_view_item, null);
            holder = new ViewHolder();
            holder.listView = (ListView) v.findViewById(R.id.listViewOfViewPager);
            v.setTag(holder);
        } else {

            holder = (ViewHolder) v.getTag();
        }
        // A new adapter is built on every bind, and it re-reads the usage databases for this page.
        UsageListViewAdapter adapter = new UsageListViewAdapter(context, position);

        holder.listView.setAdapter(adapter);
        holder.listView.setDivider(null);
        return v;

    }

    private static class ViewHolder {
        ListView listView;

    }

    @Override
    public String getTitle(int position) {
        return names[position];
    }

}
