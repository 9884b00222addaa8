/*
 * Checks the active network at startup and, once allowed, downloads a newline-separated list from
 * a fixed server path and shows it as a clickable list. onCreate calls isConnect, which calls
 * process directly on Wi-Fi or only after the user confirms a dialog on mobile data. process
 * fetches the list through getUrlContent into the static sList, which EfficientAdapter reads to
 * build the rows. Tapping a row builds that entry's list URL and root URL and hands them to
 * SoftList through its static fields in nextGeneration. prepareUserAgent runs before getUrlContent
 * so the request carries the formatted User-Agent.
 */
package com.android.RepMotofan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RepMotofan extends Activity {
    public static final String RESULT_NETWORK = "network";
    public static final String RESULT_OK = "ok";
    public static final String RESULT_SERVER = "server";
    /**
     * Stays null until prepareUserAgent succeeds; getUrlContent sends whatever value it holds at
     * that moment.
     */
    private static String sUserAgent = null;
    private static final String ROOT_URL = "http://files.example/android/";
    /**
     * Read buffer reused by every getUrlContent call; only the first readBytes bytes of each fill
     * are copied out, so leftovers from earlier reads never reach the result.
     */
    private static byte[] sBuffer = new byte[512];
    public static String strRet = null;
	
    /**
     * Rows of the root list, or null when the download failed. It is static so the static
     * EfficientAdapter and the click listener can both read it.
     */
    private static String[] sList = null;
    private static String[] sListItems = null;
    
    private static final int HTTP_STATUS_OK = 200;

    private static int iState = 0;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The return value is ignored. The layout is only set inside process, so when no Wi-Fi or
	// mobile network is active the activity shows no content view.
	isConnect();
    }
    
    public void process()
    {
        String strRepList;
        // Has to come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.main);
        TextView tv = (TextView) findViewById(R.id.TestView);
        tv.append("\nRelise: " + android.os.Build.VERSION.RELEASE + "\n");
        tv.append("SDK: " + android.os.Build.VERSION.SDK + "\n");
        
        strRepList = "3.list";
        
        prepareUserAgent(this);
        // sList must be filled before the adapter is attached, because getCount and getView read
        // it directly.
        sList = getUrlContent(ROOT_URL + strRepList);
        
        tv.append("\n");
        ListView listView = (ListView) findViewById(R.id.ListRoot);
        listView.setAdapter(new EfficientAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(getBaseContext(),"You clciked " + sList[position], Toast.LENGTH_LONG).show();
				// For a row holding apps, this gives ROOT_URL + "apps/3.list" as the next list and
				// ROOT_URL + "apps/" as its root.
				strRet = ROOT_URL + sList[position]+"/3.list";
				nextGeneration(strRet, ROOT_URL + sList[position]+"/");
			}
		    });
    }
    
    /**
     * Assigns the two static fields before startActivity, so both values are in place before
     * SoftList is launched.
     */
    public void nextGeneration(String strNext, String strRoot)
    {
		Intent myIntent = new Intent(this, SoftList.class);
		SoftList.strRepList = strNext;
		SoftList.strRoot = strRoot;
		startActivity(myIntent);
    }
    
    private static class EfficientAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public EfficientAdapter(Context context) {
	   // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
	}

	/**
	* The number of items in the list is the number of entries
	* in the repository list.
 	 *
 	 * @see android.widget.ListAdapter#getCount()
 	 */
	public int getCount() {
	    // A null list from a failed download gives zero rows, so getView is never called with an
	    // index into a missing array.
	    return sList == null ? 0 : sList.length;
	}
        /**
	 * Since the data comes from an array, just returning the index is
 	* sufficent to get at the data. If we were using a more complex data
 	 * structure, we would return whatever object represents one row in the
 	 * list.
 	 *
 	 * @see android.widget.ListAdapter#getItem(int)
 	 */
	public Object getItem(int position) {
	    // Returns the boxed position rather than the row text; the click listener reads
	    // sList[position] itself.
	    return position;
	}
        /**
 	 * Use the array index as a unique id.
 	 *
 	 * @see android.widget.ListAdapter#getItemId(int)
 	 */
	public long getItemId(int position) {
	    return position;
	}
        /**
 	 * Make a view to hold each row.
 	 *
 	 * @see android.widget.ListAdapter#getView(int, android.view.View,
 	 *      android.view.ViewGroup)
 	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A ViewHolder keeps references to children views to avoid unneccessary calls
 	    // to findViewById() on each row.
 	    ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
 	    // to re-inflate it. We only inflate a new View when the convertView supplied
 	    // by ListView is null.
 	    if (convertView == null) {
                // The row is inflated without a parent, so the ListView attaches it. The holder is
                // stored as the tag so recycled rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.list_item, null);
                                                        // Creates a ViewHolder and store references to the two children views
 		holder = new ViewHolder();
 	        holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
 	        holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
                  convertView.setTag(holder);
 	    } else {
                // Get the ViewHolder back to get fast access to the TextViews.
 	        holder = (ViewHolder) convertView.getTag();
             }
             // Bind the data efficiently with the holder.
 	     String strTitle = sList[position];
             holder.txtTitle.setText(strTitle);
             holder.txtInfo.setText("Coment for item (in progress)");
             // Alternates row colors by parity: position 0 is light gray, 1 dark gray, 2 light
             // gray, and so on.
             if ((position & 1) == 1) {
          
 		              convertView.setBackgroundColor(Color.DKGRAY);
 	    } else {
              // Otherwise, use the regular background color
 	          convertView.setBackgroundColor(Color.LTGRAY);
 	    }
	    return convertView;
	}
     static class ViewHolder {
 		   TextView txtTitle;
 		   TextView txtInfo;
 	    }
     
	}
    
    
    
    
    
    
    
    /**
     * Fills the template_user_agent format with the package name and version name from the package
     * manager. If this package cannot be found, the exception is swallowed and sUserAgent keeps
     * its previous value.
     */
    public static void prepareUserAgent(Context context) {
	try {
	    // Read package name and version number from manifest
 	    PackageManager manager = context.getPackageManager();
 	    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
 	    sUserAgent = String.format(context.getString(R.string.template_user_agent),
 	    info.packageName, info.versionName);
 	    } catch (PackageManager.NameNotFoundException e) {}
    }
   
   
    /**
     * Performs a blocking GET and returns the body split into lines. It returns null for any
     * status other than 200 or on an IOException. The finally block shuts down the connection
     * manager on every path, including the early return.
     */
    public String[] getUrlContent(String url) {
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
   	        
           	int readBytes = 0;
           	while ((readBytes = inputStream.read(sBuffer)) != -1) {
           	    content.write(sBuffer, 0, readBytes);
           	}
           	// StringTokenizer skips empty tokens, so blank lines are dropped: "a\n\nb\n" gives
           	// {"a","b"}. The bytes are decoded with the platform default charset, and any carriage
           	// returns stay in the lines.
           	StringTokenizer st = new StringTokenizer(content.toString(), "\n");
           	int iCount = st.countTokens();
           	String[] ret = new String[iCount];
           	for(int i=0; i < iCount; i++)
           	{
           		ret[i] = st.nextToken("\n");
           	}
           	return ret;

           	} catch (IOException e) {
           		    return null;
           	} finally {
           		    client.getConnectionManager().shutdown();
           	}
       	}

    /**
     * Returns true only for an active Wi-Fi or mobile network with background data enabled and
     * isConnected true; any exception gives false. On mobile the dialog is shown without waiting,
     * so the result does not reflect the user's choice.
     */
    private Boolean isConnect() {
    	final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	AlertDialog alert;
    	boolean bOk = false;

    	try {
    	    NetworkInfo info = connectivity.getActiveNetworkInfo();
    	    // With no active network or background data turned off, neither branch runs and
    	    // process is never called.
    	    if (info != null && connectivity.getBackgroundDataSetting()) {
    	    	int netType = info.getType();
    	    	int netSubtype = info.getSubtype();
    	    	if (netType == ConnectivityManager.TYPE_WIFI) {
    	    	    process();
    	    	    bOk = info.isConnected();
    	    	}
    	    	else
    	    	if (netType == ConnectivityManager.TYPE_MOBILE) {
    	    	    String strMsg = null;
    	    	    // Only the EDGE, UMTS, GPRS and unknown subtypes get a label for the dialog
    	    	    // message.
    	    	    switch(netSubtype)
    	    	    {
					case TelephonyManager.NETWORK_TYPE_EDGE   :
						strMsg = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						strMsg = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						strMsg = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						strMsg = "UNKNOWN";
						break;
					default:
						break;
					}
					
    	    	    alert = new AlertDialog.Builder(this).create();
    	    	    alert.setTitle("Warning!");
    	    	    alert.setMessage("You connection type " + strMsg + ". Continue?");
    	    	    alert.setButton("Ok", new DialogInterface.OnClickListener() {
    	    	    	public void onClick(DialogInterface dialog, int which) {
    	    	    		process();
    	    	    	}});
    	    	    		alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
    	    	    			public void onClick(DialogInterface dialog, int which) {
							    finish();
    	    	    	}});
    	    	    		// Back presses and taps outside cannot dismiss the dialog. The user
    	    	    		// must pick Ok, which runs process, or Cancel, which finishes the
    	    	    		// activity.
    	    	    		alert.setCancelable(false);
    	    	    		alert.setCanceledOnTouchOutside(false);
    	    	    		alert.show();
    	    	    		bOk = info.isConnected();
    	    	}
    	    }
    	} catch (Exception e) 
    	{
    	  bOk = false;
    	}
    	
    	return bOk;
    }
    
}
