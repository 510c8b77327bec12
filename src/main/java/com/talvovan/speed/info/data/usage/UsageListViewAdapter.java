/*
 * Builds the rows for one usage category, chosen by position. The first row holds today's
 * counters, read from row id 1 of the main info table. The next 31 rows cover the preceding days,
 * read from datatable, with zero for days that have no row. Days are handled as numbers counted
 * from 1970/1/1 and formatted through Tools. maxUsage holds the largest usage seen, and getView
 * shades each row's circles relative to it. All reading happens in the constructor, so the list
 * does not change after construction.
 */
package com.talvovan.speed.info.data.usage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvovan.speed.info.R;
import com.talvovan.speed.info.Utils.DBaseHelper;
import com.talvovan.speed.info.Utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class UsageListViewAdapter extends BaseAdapter {

	private static class ViewHolder {
		UsageImageView usageImageView1;
		UsageImageView usageImageView2;
		TextView dateTextView;
		TextView dataUsageTextView;

	}

	Context context;
	LayoutInflater inflater;
	List<ItemClass> data = new ArrayList<ItemClass>();
	private long maxUsage = 0;
	int position = 0;

	public UsageListViewAdapter(Context context, int position) {
		super();
		this.context = context;
		this.position = position;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// get today date int
		String todaydate = (String) DateFormat.format("yyyy/MM/dd", System.currentTimeMillis());
		// The fixed-width yyyy/MM/dd text puts year, month and day at offsets 0, 5 and 8.
		// differance is today's day number, e.g. 1970/01/02 gives 1.
		int year = Integer.parseInt(todaydate.substring(0, 4));
		int month = Integer.parseInt(todaydate.substring(5, 7));
		int day = Integer.parseInt(todaydate.substring(8, 10));
		int differance = Tools.diffBitweenDates(year, month, day,1970,1,1);
		ItemClass item = new ItemClass();

		long todayData = 0;
		DBaseHelper dbhelper = new DBaseHelper(context, DBaseHelper.MAIN_INFO_NAME, 1);
		SQLiteDatabase dbase = dbhelper.getReadableDatabase();
		Cursor c = dbase.query(DBaseHelper.MAIN_INFO_TABLE, null, "id=?", new String[] { "1" },
				null, null, null);
		if (c.getCount() != 0) {
			if (c.moveToFirst()) {
				
				// position picks the counter columns. Totals add upload and download.
				switch (position){
				
				case 0: // wifi upload
					todayData = c.getLong(c.getColumnIndex("upw") );
					break;
				case 1: // wifi download
					todayData = c.getLong(c.getColumnIndex("downw") );
					break;
				case 2: // wifi total
					todayData =  c.getLong(c.getColumnIndex("upw") ) +c.getLong(c.getColumnIndex("downw") );
					break;
				case 3: // mobile total
					todayData =  c.getLong(c.getColumnIndex("upm")) +c.getLong(c.getColumnIndex("downm"));
					break;
				case 4: // mobile download
					todayData = c.getLong(c.getColumnIndex("downm"));
					break;
				case 5: // mobile upload
					todayData = c.getLong(c.getColumnIndex("upm"));
				}
				
			}
		}
		c.close();
		
		item.setUsage(todayData);
		item.setDate(differance);
		data.add(item);
		// maxUsage starts at 0 and grows through every row added, including this one.
		if (item.getUsage() > maxUsage) {
			maxUsage = item.getUsage();
		}
		dbase.close();
		try {
			dbhelper.close();
		} catch (Exception e) {/*NO ACTION*/
		}
	

		DBaseHelper dbhelper1 = new DBaseHelper(context, DBaseHelper.isi_DB_NAME, 1);
		SQLiteDatabase db = dbhelper1.getReadableDatabase();

		// Walks back 31 days, newest first, starting from yesterday, e.g. a differance of 20000
		// covers 19999 down to 19969.
		for (int i = differance-1; i >=differance-31; i--) {

			c = db.query("datatable", null, "day=?", new String[] { (i + "") }, null,
					null, "day DESC");
			ItemClass item1 = new ItemClass();
			if (c.getCount() != 0) {

				// All returned rows share this day, and the last one in the cursor is the one
				// used.
				if (c.moveToLast()) {
					int dayI = c.getColumnIndex("day");
					int wDown = c.getColumnIndex("downw");
					int wUp = c.getColumnIndex("upw");
					int mDown = c.getColumnIndex("downm");
					int mUp =c.getColumnIndex("upm");
					item1.setDate(c.getInt(dayI));
					if (position == 0){item1.setUsage(c.getLong(wUp));}
					if (position == 1){item1.setUsage(c.getLong(wDown));}
					if (position == 2){item1.setUsage(c.getLong(wDown) + c.getLong(wUp));}
					if (position == 3){item1.setUsage(c.getLong(mUp) + c.getLong(mDown));}
					if (position == 4){item1.setUsage(c.getLong(mDown));}	
					if (position == 5){item1.setUsage(c.getLong(mUp));}
					
					if (item1.getUsage() > maxUsage) {
						maxUsage = item1.getUsage();
					}
				}
			}else{item1.setDate(i); 
			item1.setUsage(0);}
			data.add(item1);
			
			c.close();
		}
		db.close();
		dbhelper1.close();

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			v = inflater.inflate(R.layout.usage_listview_item, null);
			holder = new ViewHolder();
			holder.usageImageView1 = (UsageImageView) v.findViewById(R.id.usageImage1);
			holder.usageImageView2 = (UsageImageView) v.findViewById(R.id.usageImage2);
			holder.dateTextView = (TextView) v.findViewById(R.id.itemDate);
			holder.dataUsageTextView = (TextView) v.findViewById(R.id.itemUsageSize);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		ItemClass item = data.get(position);
		holder.dateTextView.setText(item.getDate());
		holder.dataUsageTextView.setText(usageToText(item.getUsage()));
		// When every row is zero, the division is skipped and the circles keep whatever alpha they
		// already hold.
		if (getMaxUsage() != 0) {
			try{
				// Alpha is the row's share of the maximum on a 0 to 255 scale, e.g. 50 of 200
				// gives 50 * 255 / 200 = 63. invalidate is needed because setAlpha only stores the
				// value.
				holder.usageImageView1.setAlpha((int) (item.getUsage() * 255 / getMaxUsage()));
			holder.usageImageView1.invalidate();
			
			holder.usageImageView2.setAlpha((int) (item.getUsage() * 255 / getMaxUsage()));
			holder.usageImageView2.invalidate();
			}catch(Exception e){}
			
		}

		return v;
	}

	public long getMaxUsage() {
		return maxUsage;
	}

	private String usageToText(double value) {
		
		// Usage arrives in bytes and is divided by 1024 twice to give MB, e.g. 5242880 becomes
		// 5.0, giving "5.0 MB". The tiers then match Tools.getFormatedUsage, with GB above 1023
		// MB.
		value = value / 1024 / 1024;
		String Type = " MB";

		if (value > 1023) {
			value = value / 1024;
			Type = " GB";
		}
		if (value == 0) {
			return "0" + Type;
		} else if (value < 10) {
			long val = (long) (value * 100);
			return (val / 100.0) + Type;
		} else if (value < 100) {
			long val = (long) (value * 10);
			return (val / 10.0) + Type;
		} else if (value < 1024) {
			long val = (long) (value);
			return (val) + Type;
		} else {
			long val = (long) (value) * 100;
			return (val / 100.0) + Type;
		}

	}

	/**
	 * One row: its usage in bytes and its date already formatted as text.
	 */
	private class ItemClass {
		private long usageSize = 0;
		private int position = 0;
		private String date = "";

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getDate() {
			return date;
		}

		public void setDate(int day) {
			// Turns a day number back into a date string, e.g. 1 gives "Jan 02 1970".
			this.date = Tools.dateAfterDaysAdd("1970/1/1", day);

		}

		public void setUsage(long size) {
			this.usageSize = size;
		}

		public long getUsage() {
			return usageSize;
		}

	}
}
