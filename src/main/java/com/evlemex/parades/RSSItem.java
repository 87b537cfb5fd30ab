/*
 * Holds one feed entry's text fields and its enclosures, and carries it between components as a
 * Parcelable. The feed parser fills the public fields directly, and getPubDate turns the raw date
 * string into a Date on demand. Each writeToParcel writes its fields in the exact order the
 * matching CREATOR reads them, so adding or moving a field means changing both.
 */
package com.evlemex.parades;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem implements Parcelable
{
	public String title;
	public String link;
	public String enclosureUrl;
	public String description;
	public String pubDate;
	public String thumbnail;
	public String mediaUrl;
	/**
	 * Starts empty with room for 15; both the parser and the CREATOR append to it.
	 */
	public List<Enclosure> enclosures = new ArrayList<Enclosure>(15);
	
	public Date getPubDate()
	{
		// The pattern uses kk, which means 1-24 hours, and English day and month names. If pubDate
		// is missing, null is returned; if it does not match, the exception is printed and null is
		// returned.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);

		Date date = null;
		try
		{
			date = pubDate == null ? null : formatter.parse(pubDate);
		} 
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * One attachment, with the url and caption attribute values from the feed.
	 */
	public static class Enclosure implements Parcelable
	{
		public String url;
		public String caption;
		
		public Enclosure()
		{
			
		}
		
		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags)
		{
			// url then caption; the Enclosure CREATOR reads them in the same order.
			dest.writeString(url);
			dest.writeString(caption);
		}
		
        public static final Parcelable.Creator<Enclosure> CREATOR = new Parcelable.Creator<Enclosure>() 
        {
            public Enclosure createFromParcel(Parcel source) 
            {
            	Enclosure e = new Enclosure();
            	
            	e.url = source.readString();
            	e.caption = source.readString();
            	
                return e;
            }

            public Enclosure[] newArray(int size)
            {
                return new Enclosure[size];
            }
        };
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(link);
		dest.writeString(enclosureUrl);
		// Enclosures sit after enclosureUrl in the stream, where createFromParcel reads them, and
		// each element writes itself through its own writeToParcel.
		dest.writeParcelableArray(enclosures.toArray(new Parcelable[enclosures.size()]), 0);
		dest.writeString(description);
		dest.writeString(pubDate);
		dest.writeString(thumbnail);
		dest.writeString(mediaUrl);
	}
	
	public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() 
    {
        public RSSItem createFromParcel(Parcel source) 
        {
        	RSSItem item = new RSSItem();
        	
        	item.title = source.readString();
        	item.link = source.readString();
        	item.enclosureUrl = source.readString();
        	// The RSSItem class loader is used to find the nested Enclosure CREATOR; an empty list
        	// reads back as a zero-length array and adds nothing.
        	Parcelable[] enclosureArray = source.readParcelableArray(RSSItem.class.getClassLoader());
        	for(int i = 0; i < enclosureArray.length; ++i)
        	{
        		item.enclosures.add((Enclosure)enclosureArray[i]);
        	}
        	item.description = source.readString();
        	item.pubDate = source.readString();
        	item.thumbnail = source.readString();
        	item.mediaUrl = source.readString();
        	
            return item;
        }

        public RSSItem[] newArray(int size)
        {
            return new RSSItem[size];
        }
    };	
}
