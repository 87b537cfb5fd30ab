/*
 * Sizes a ListView to the summed height of its measured rows so it can sit inside a scrolling
 * parent, and shows a long toast from any thread.
 */
package com.evlemex.parades.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class UIUtils {
	public static void adjustListViewHeight(final Context context, final ListView lv, int itemCount, boolean varySize) {
		
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		
		// An itemCount of zero means every row is measured; otherwise it is capped at the
		// adapter's count, so asking for 5 with 3 rows measures 3.
		if (itemCount != 0) {
			if(adapter.getCount() < itemCount) itemCount = adapter.getCount();
		} else {
			itemCount = adapter.getCount();
		}
		
		int lastItem = 0;
		for (int i = 0; i < itemCount; i++) {
			View listItem = adapter.getView(i, null, lv);
			// Zero specs are unspecified, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight = totalHeight + listItem.getMeasuredHeight();
			lastItem = listItem.getMeasuredHeight();
		}
		
		// Over three rows, part of the last row's height is added: a 100 px row at density 3 adds
		// 65 + 15 = 80.
		if(varySize && adapter.getCount()>3) {
			float density = context.getResources().getDisplayMetrics().density;
			if(density>2.2) 
				totalHeight = (int) (totalHeight + (lastItem * 0.65 + 15));
			else
				totalHeight = (int) (totalHeight + (lastItem * 0.55 + 15));
		} else {
			totalHeight = totalHeight + 15;
		}
		
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		params.height = totalHeight;
		lv.setLayoutParams(params);
		lv.requestLayout();
	}
	
	public static void showToast(final Context context, final String msg){
		((Activity)context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}

		});
	}
}
