/*
 * Downloads an RSS feed in the background and hands the parsed items to listeners on the main
 * thread. execute takes the feed URL; doInBackground opens and parses it, and onPostExecute then
 * calls each consumer still reachable with either the items or a failure. Consumers are held
 * through weak references, so registering one does not keep it alive, and the list is guarded by
 * synchronizing on the loader.
 */
package com.evlemex.parades;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RSSLoader extends AsyncTask<String, Integer, List<RSSItem>>
{
	/**
	 * Set only after a full parse; onPostExecute reads it to choose between onRSSLoaded and
	 * onRSSFailure.
	 */
	protected boolean success;
	protected volatile List<WeakReference<Consumer>> consumerRefs = new ArrayList<WeakReference<Consumer>>(3);
	
	public static interface Consumer
	{
		void onRSSLoaded(List<RSSItem> items);
		
		void onRSSFailure();
	}
	
	public RSSLoader(Consumer consumer)
	{
		addConsumer(consumer);
	}
	
	public void addConsumer(Consumer consumer)
	{
		synchronized(this)
		{
			consumerRefs.add(new WeakReference<Consumer>(consumer));
		}
	}
	
	public void removeConsumer(Consumer consumer)
	{
		synchronized(this)
		{
			for(int i = 0; i < consumerRefs.size(); ++i)
			{
				if(consumerRefs.get(i).get() == consumer)
				{
					// Decrementing i re-checks the slot the next element shifted into, so
					// consecutive matches all go. Passing null removes every reference whose
					// target has been collected.
					consumerRefs.remove(i--);
				}
			}
		}
	}
	
	@Override
	protected List<RSSItem> doInBackground(String... params) 
	{
		List<RSSItem> ret = null;
		// Only params[0] is used; try-with-resources closes the stream whether parsing succeeds or
		// throws.
		try (InputStream in = new URL(params[0]).openStream())
		{
			if(isCancelled())
			{
				ret = null;
			}
			else
			{
				ret = parse(in);
				success = true;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		
		return ret;
	}
	
	protected void onPostExecute(List<RSSItem> items)
	{
		// A cancelled task notifies nobody, and consumers whose reference has been cleared are
		// skipped.
		if(!isCancelled())
		{
			synchronized(this)
			{
				for(int i = 0; i < consumerRefs.size(); ++i)
				{
					Consumer c = consumerRefs.get(i).get();
					if(c != null)
					{
						if(success)
						{
							c.onRSSLoaded(items);
						}
						else
						{
							c.onRSSFailure();
						}
					}
				}
			}
		}
	}
	
	private static List<RSSItem> parse(InputStream in) throws XmlPullParserException, IOException 
	{
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();

        parser.setInput(in, null);

        List<RSSItem> items = new ArrayList<RSSItem>(20);
        RSSItem item = null;
        
        String name;
        RSSItem.Enclosure enclosure;
        for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
        {
        	if(eventType == XmlPullParser.START_TAG)
        	{
        		name = parser.getName();
        		// Child tags seen before the first item, such as channel fields, are ignored
        		// because item is still null.
        		if(name.equals("item"))
        		{
        			item = new RSSItem();
        		}
        		else if(item != null)
        		{
        			if(name.equals("title"))
        			{
        				item.title = getNextInnerXml(parser);
        			}
        			else if(name.equals("link"))
        			{
        				item.link = parser.nextText();
        			}
        			else if(name.equals("enclosure"))
        			{
        				// enclosureUrl keeps the first enclosure's url, while every enclosure, the
        				// first included, is also added to the list.
        				if(item.enclosureUrl == null)
        				{
        					item.enclosureUrl = parser.getAttributeValue(null, "url");
        				}
        				enclosure = new RSSItem.Enclosure();
        				enclosure.url = parser.getAttributeValue(null, "url");
        				enclosure.caption = parser.getAttributeValue(null, "caption");
        				item.enclosures.add(enclosure);
        			}
        			else if(name.equals("description"))
        			{
        				item.description = getNextInnerXml(parser);
        			}
        			else if(name.equals("pubDate"))
        			{
        				item.pubDate = getNextInnerXml(parser);
        			}
        			else if(name.equals("media:content"))
        			{
        				// Prefixed names like media:content match as written because the factory's
        				// parser is not namespace-aware by default.
        				item.mediaUrl = parser.getAttributeValue(null, "url");
        			}
        			else if(name.equals("media:thumbnail"))
        			{
        				item.thumbnail = parser.getAttributeValue(null, "url");
        			}
        		}
        	}
        	else if(eventType == XmlPullParser.END_TAG)
        	{
        		String tag = parser.getName();
        		if(tag.equals("item"))
        		{
        			items.add(item);
        		}
        	}
        }
        
        return items;
    }

	public static String getNextInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
	    int eventType = parser.getEventType();
	    // Must be called on a start tag; it consumes events up to the matching end tag and returns
	    // the collected text.
	    if (eventType != XmlPullParser.START_TAG)
	    {
	        throw new XmlPullParserException("Invalid place to start getNextInnerXml");
	    }

	    String tag = parser.getName();
	    String response = "";

	    // Infinite loop (terminating via internal break) in case there are more tags when we get to the end tag.
	    while (true)
	    {
	        eventType = parser.next();
	        // Only names are compared, so a nested element with the same name ends the collection
	        // early.
	        if (eventType == XmlPullParser.END_TAG && parser.getName().equals(tag))
	        {
	            // Found the end tag, break;
	            break;
	        }
	        else if (eventType == XmlPullParser.END_DOCUMENT)
	        {
	            throw new XmlPullParserException("Reached the end without closing the tag.");
	        }
	        else if (eventType == XmlPullParser.TEXT)
		    {
		        response += parser.getText();
		    }
		    else
		    {
		    	// Any nested start or end tag trims the text so far and adds one space, so
		    	// <description>A<br/>B</description> yields "A B".
		    	response = response.trim() + " ";
		    }
	    }
	    
	    response = response.trim();
	    // Two literal character-reference strings left in the text are replaced with a spaced
	    // hyphen and an apostrophe.
	    response = response.replace("&#150;", " - ");
	    response = response.replace("&#146;", "'");
	    
	    return response;
	}	
}
