/*
 * Base AsyncTask that performs an HTTP GET on the first string passed to execute. It reads the
 * whole body into json and hands it to the subclass's parseResponse, still on the background
 * thread. It returns SUCCESS or FAILURE to onPostExecute. Any exception, whether a non-200 status,
 * an I/O error or a parse error, is printed and gives FAILURE.
 */
package com.evlemex.parades;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public abstract class JSONLoader extends AsyncTask<String, String, Integer> {
	
	public static final Integer SUCCESS = 0;
	public static final Integer FAILURE = 1;
	/**
	 * Holds the raw body. It is set before parsing, so getJSON returns the body even when
	 * parseResponse threw.
	 */
	protected String json;
	
	public String getJSON() {
		return this.json;
	}
	
	@Override
	protected Integer doInBackground(String... paramsArray) {
		String url = paramsArray[0];
		
		try {
            HttpClient client = new DefaultHttpClient();  
            HttpGet request = new HttpGet(url);

            HttpResponse response = client.execute(request);
            
            int status = response.getStatusLine().getStatusCode();
            // The connection manager is shut down here because the finally block below has not
            // been entered yet.
            if (status != HttpStatus.SC_OK) {
            	client.getConnectionManager().shutdown();
            	throw new Exception("Request returned bad response code " + status);
            }
            
            HttpEntity entity = response.getEntity();
            InputStream inputStream = null;
            try {
                inputStream = entity.getContent(); 
                
                // A length of -1 means unknown, so the loop reads until end of stream. Otherwise
                // it stops at length bytes; for example, 10000 is read as 8192 and then 1808.
                long length = entity.getContentLength();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                
                long bytesRead = 0;
                while (length < 0 || bytesRead < length) {
                	int toRead = length < 0 ? buffer.length : (int)Math.min(buffer.length, length - bytesRead);
                	int n = inputStream.read(buffer, 0, toRead);
                	if (n == -1) break;
                	out.write(buffer, 0, n);
                	bytesRead += n;
                }
                
                // Decoded with the platform default charset.
                json = new String(out.toByteArray());
                parseResponse(json);
            } finally {
                if (inputStream != null) inputStream.close();
                entity.consumeContent();
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	return FAILURE;
        }
		
        return SUCCESS;
	}
	
	protected abstract void parseResponse(String json) throws JSONException;
	
}
