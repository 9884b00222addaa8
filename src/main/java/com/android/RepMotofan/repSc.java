/*
 * Downloads a fixed number of JPEG screenshots and lets the user cycle through them by tapping the
 * image. The caller sets the static imageUrl and intScreens before starting it. onCreate fetches
 * imageUrl + i + ".jpg" for each index through getUrlContent, decodes the bytes into bMap, shows
 * the first image, and registers a tap handler that advances the shared index intSc.
 */
package com.android.RepMotofan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class repSc extends Activity { 
	private static final int HTTP_STATUS_OK = 200;
	public static String strRepList = null;
	public static String strFname = null;
    public static int intSc = 0;
    private static String sUserAgent = null;
    private static byte[] sBuffer = new byte[512];
    private String LOCAL_PATH = "/sdcard/.apkMotoFan";
    private String APK_PATH = LOCAL_PATH+"/";
    private static Bitmap[] bMap;
    public static String imageUrl;
    public static int intScreens;
    
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc);
        
        // The array is sized from intScreens; screenshots that fail to download or decode leave
        // null slots, which show as an empty image.
        bMap = new Bitmap[intScreens];
        
        byte[] bt = null;
        for(int i = 0; i < intScreens; i++)
        {
        	bt = getUrlContent(imageUrl + i + ".jpg");
        	if (bt != null) bMap[i] = BitmapFactory.decodeByteArray(bt, 0, bt.length);
        }
        
        // Starts at 1 because image 0 is shown right below, so the first tap shows image 1.
        intSc = 1;
        ImageView imgView = (ImageView) findViewById(R.id.ImageView01);
        // When intScreens is 0, bMap[0] throws and is caught, and onCreate returns without adding
        // a tap listener.
        try {
        	imgView.setImageBitmap(bMap[0]);	
        } catch(Exception e) {
        	return;
        }
        // Each tap shows the next screenshot, wrapping around to the first
        imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		ImageView imgView = (ImageView) findViewById(R.id.ImageView01);
        	    try {
        	    	// With three screenshots the index goes 1, 2, then reaches 3 and wraps to 0,
        	    	// so taps show images 1, 2, 0, 1 and so on.
        	    	if(intSc >= intScreens) intSc = 0;
        	    	imgView.setImageBitmap(bMap[intSc]);
        	    } catch(Exception e) {
        	    	return;
        	    }
				intSc ++;
			}
		});
    }
    
    /**
     * Returns the raw response bytes for BitmapFactory. It returns null on a non-200 status or an
     * IOException, and always shuts down the client in finally.
     */
    public byte[] getUrlContent(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        request.setHeader("User-Agent", sUserAgent);
        try {
	        HttpResponse response = client.execute(request);
	        StatusLine status = response.getStatusLine();
	        if (status.getStatusCode() != HTTP_STATUS_OK) {
	            return null;
	        }
	      
      	HttpEntity entity = response.getEntity();
      	InputStream inputStream = entity.getContent();

      	ByteArrayOutputStream content = new ByteArrayOutputStream();
      	// Read response into a buffered stream
        	int readBytes = 0;
        	while ((readBytes = inputStream.read(sBuffer)) != -1) {
        		content.write(sBuffer, 0, readBytes);
        	}
        	return content.toByteArray();
        	
        	} catch (IOException e) {
        	    return null;
        	} finally {
        	    client.getConnectionManager().shutdown();
        	}
    }
  
  public static void prepareUserAgent(Context context) {
	   try {
 	    // Read package name and version number from manifest
	      PackageManager manager = context.getPackageManager();
	      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	      sUserAgent = String.format(context.getString(R.string.template_user_agent),
 	       info.packageName, info.versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	    }
  }
        
}
