/*
 * Carries a parade's id, name, date, start and end intersection text, and its path points between
 * activities as a Parcelable. Points are flattened into parallel latitude and longitude arrays
 * when written and rebuilt into LatLng objects when read. Reading also computes the bounding box.
 */
package com.evlemex.parades;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Route implements Parcelable
{
	public int paradeId;
	public String name;
	public String date;
	
	public String startText;
	public String endText;
	
	public LatLng[] points;
	/**
	 * The bounds start inverted, each at the opposite limit, so the first point sets all four;
	 * with no points they stay inverted, with minLat 90 above maxLat -90.
	 */
	public double minLat = 90;
	public double maxLat = -90;
	public double minLon = 180;
	public double maxLon = -180;

	public Route()
	{
		
	}
	
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The bounds are not written: a read-back Route rebuilds them from its points.
		out.writeInt(paradeId);
		out.writeString(name);
		out.writeString(date);
		out.writeString(startText);
		out.writeString(endText);
		
        // points must be set before writing, since points.length is read without a null check.
        double[] lats = new double[points.length];
        double[] lons = new double[points.length];
        for(int i = 0; i < points.length; ++i)
        {
        	lats[i] = points[i].latitude;
        	lons[i] = points[i].longitude;
        }
		
		out.writeDoubleArray(lats);
		out.writeDoubleArray(lons);
	}
	
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() 
    {
        public Route createFromParcel(Parcel in) 
        {
        	Route route = new Route();
        	
        	route.paradeId = in.readInt();
        	route.name = in.readString();
        	route.date = in.readString();
        	route.startText = in.readString();
        	route.endText = in.readString();
        	
        	double[] lats = in.createDoubleArray();
        	double[] lons = in.createDoubleArray();
        	
            // Both arrays were written from the same points array, so lats.length also bounds
            // lons.
            route.points = new LatLng[lats.length];
            
            double latitude;
            double longitude;
            for(int i = 0; i < route.points.length; i++)
            {
            	latitude = lats[i];
            	longitude = lons[i];
            	
            	route.points[i] = new LatLng(latitude, longitude);
            	
		    	// For points at latitudes 29.9 and 30.1, minLat ends at 29.9 and maxLat at 30.1;
		    	// longitudes are tracked the same way.
		    	if(latitude < route.minLat)
		    	{
		    		route.minLat = latitude;
		    	}
		    	if(latitude > route.maxLat)
		    	{
		    		route.maxLat = latitude;
		    	}
		    	if(longitude < route.minLon)
		    	{
		    		route.minLon = longitude;
		    	}
		    	if(longitude > route.maxLon)
		    	{
		    		route.maxLon = longitude;
		    	}
            }
		    
            return route;
        }

        public Route[] newArray(int size)
        {
            return new Route[size];
        }
    };
}
