/*
 * Lists the scheduled parades and opens a map screen for the one tapped. The host activity is
 * captured in onAttach, the adapter is built in onCreateView, and the loader restarted in onStart
 * queries the database helper off the main thread. onLoadFinished hands the cursor to the adapter,
 * whose bindView renders each row. A tap reads that parade's row, loads its route points into a
 * Route, and passes it to RouteActivity.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ParadeListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity, or ClassCastException is thrown. The
        // adapter, click handler and loader all read this field, so attach must come before view
        // creation.
        this.activity = (MainActivity)activity;
    }

	private MainActivity activity;
	private CursorAdapter adapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	
    	View v = inflater.inflate(R.layout.list_frag, container, false);
    	TextView emptyView = (TextView)v.findViewById(android.R.id.empty);
    	emptyView.setText("No Parades Scheduled");   
    	
    	// The adapter starts with no cursor, so the empty view shows until onLoadFinished supplies
    	// one.
    	adapter = new Adapter(activity, null);
    	setListAdapter(adapter); 	
    	
    	return v;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
    	super.onHiddenChanged(hidden);
    	
    	// Only becoming visible triggers an ad load; hiding does nothing extra.
    	if(!hidden)
    	{
    		((MainActivity)getActivity()).loadAd();
    	}
    }
    
    @Override
	public void onStart()
    {
    	super.onStart();        
        
        // restartLoader discards any earlier result for id 0, so the parade list is queried again
        // on every start.
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @Override
    public void onListItemClick(android.widget.ListView l, android.view.View v, int position, long id)
    {
    	// The adapter's getItem returns its cursor moved to the clicked row, so the reads below
    	// come from that parade.
    	Cursor c = (Cursor) getListAdapter().getItem(position);
    	
    	Intent intent = new Intent(activity.getApplicationContext(), RouteActivity.class);
        
        Route route = new Route();
        
        route.paradeId = c.getInt(c.getColumnIndex("id"));
        route.name = c.getString(c.getColumnIndex("name"));
        
        activity.trackPageView("Map/" + route.name);   	
        
        route.date = new String(c.getBlob(c.getColumnIndex("date")));
        
        int routeId = c.getInt(c.getColumnIndex("route"));
        
        // c now holds the route's point rows; the loop begins with moveToNext, so it expects this
        // cursor before its first row.
        c = activity.getDBHelper().getRoute(routeId);
    	
    	int latColumn = c.getColumnIndex("latitude");
    	int lonColumn = c.getColumnIndex("longitude");
    	int intersectionColumn = c.getColumnIndex("intersection"); 
    	
    	// One slot per row, filled in row order, so i ends equal to the row count.
    	route.points = new LatLng[c.getCount()];
        
        int i = 0;
        while(c.moveToNext())
        {
        	// With a single row both checks hold, and that one intersection becomes both start and
        	// end text.
        	if(c.isFirst())
        	{
        		route.startText = c.getString(intersectionColumn);
        	}
        	if(c.isLast())
        	{
        		route.endText = c.getString(intersectionColumn);
        	}
        	
        	route.points[i++] = new LatLng(c.getDouble(latColumn), c.getDouble(lonColumn));
        }
        
        c.close();
        
        intent.putExtra("route", route);
        intent.putExtra("dfpAdUnitIdPrefix", activity.getConfigData().dfpAdUnitIdPrefix);
        
        startActivity(intent);
    }
    
	public class Adapter extends CursorAdapter
	{
		public Adapter(Context context, Cursor c)
		{
			super(context, c, false);
		}
		
		public void bindView(View view, Context context, Cursor cursor)
		{
			TextView name = (TextView) view.findViewById(R.id.parade_list_name);
			TextView timePlace = (TextView) view.findViewById(R.id.parade_list_place_time);
			TextView date = (TextView) view.findViewById(R.id.parade_list_date);
			
			ImageView doubloon = (ImageView)view.findViewById(R.id.parade_list_doubloon);
			
			int floats = cursor.getInt(cursor.getColumnIndex("floats"));
			
			// A float count of 0 or less shows only the name; 12 gives "Name - 12 Floats".
			if(floats > 0)
			{
				name.setText(cursor.getString(cursor.getColumnIndex("name")) + " - " +  Integer.toString(floats) + " Floats");
			}
			else
			{
				name.setText(cursor.getString(cursor.getColumnIndex("name")));
			}

			// The date column is read as bytes and turned into text with the platform default
			// charset.
			String dateStr = new String(cursor.getBlob(cursor.getColumnIndex("date")));
			// The stored text must match this pattern; a time part of 18:30:00 is shown below as a
			// bold 6:30 PM.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date datetime = null;
			try
			{
				datetime = formatter.parse(dateStr);
			} 
			catch (ParseException e1)
			{
				e1.printStackTrace();
				// After logging, the method returns, so this row's place, date and image are not
				// set.
				return;
			}
			
			String timePlaceStr = cursor.getString(cursor.getColumnIndex("location")) + " at ";
			timePlace.setText(Html.fromHtml(timePlaceStr + "<b>" + (new SimpleDateFormat("h:mm a")).format(datetime) + "</b>"));

			date.setText((new SimpleDateFormat("EEEE, MMMM dd, yyyy")).format(datetime));			
			
			Resources res = getResources();
			Drawable myDrawable = res.getDrawable(R.drawable.jester);
			doubloon.setImageBitmap(((BitmapDrawable)myDrawable).getBitmap());				
		}

		/**
		 * Lists the parent folder in the assets and compares the last path part; any IOException
		 * gives false.
		 */
		private boolean assetExists(AssetManager assets, String name)
		{
		    try 
		    {
		        File f = new File(name);
		        String parentPath = f.getParent();
		        if (parentPath == null) 
		        {
		            parentPath = "";
		        }
		        String fileName = f.getName();
		        String items[] = assets.list(parentPath);
		        
		        if (items != null && items.length > 0) 
		        {
		            for (String item : items) 
		            {
		                if (fileName.equals(item)) 
		                {
		                    return true;
		                }
		            }
		        }
		    }
		    catch (IOException e) { }

		    return false;
		}
		
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			View v = activity.getLayoutInflater().inflate(R.layout.parade_list_item, parent, false);
			return v;
		}		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The anonymous loader runs the helper's query in loadInBackground instead of resolving a
		// content URI.
		return new CursorLoader(getActivity())
		{
			@Override
			public Cursor loadInBackground()
			{				
				return activity.getDBHelper().getParades();				
			}
		};
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		adapter.changeCursor(cursor);
		
		// getView() must be non-null here, so results are expected only while the view exists.
		getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
	}	

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        adapter.changeCursor(null);
	}
}
