/*
 * Shows details for one repository entry and lets the user view its screenshots or download,
 * verify and install its package. onCreate reads the static strRepList set before launch, fetches
 * its i.nfo listing, and parses the rev.N, md5sum.rev.N and screens keys into strFname, sMD5_i and
 * iScreens, printing every other line. The install button downloads strFname into the apkMotoFan
 * folder, compares the md5Calc result with sMD5_i, and only on a match opens the system package
 * installer. The screenshot button passes the screens URL and count to repSc through its static
 * fields.
 */
package com.android.RepMotofan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** Displays item content */
public class SoftItem extends Activity {
	private PackageInfo pkginfo;
    private PackageManager mPm;
    private String LOCAL_PATH = "/sdcard/apkMotoFan";
    private String APK_PATH = LOCAL_PATH+"/";
    /**
     * Passed to downloadFile and used as the request code for the installer activity.
     */
    public static int intPos;
    
    public static String strRepList = null;
    private static final String ROOT_URL = "http://files.example/android/";
    private static byte[] sBuffer = new byte[512];
	private static String sUserAgent = null;
    /**
     * Set from the last qualifying rev line in onCreate and read by downloadFile to build both the
     * download URL and the local file name.
     */
    public static String strFname = null;
    private static String sMD5_i = null;
    public static final String RESULT_OK = "ok";
    private static final int HTTP_STATUS_OK = 200;
    private int iScreens  = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Becomes true when a rev line or an md5sum line qualifies for this SDK; it decides
    	// whether the install button is enabled.
    	Boolean bCont = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.softitem);
        mPm = getPackageManager();
        
        TextView tv =(TextView)findViewById(R.id.detailView);
        tv.append("\nWindow: 3\n");
        tv.append("strRepList: " + strRepList + "\n");
        prepareUserAgent(SoftItem.this);
        String[] sListItems = getUrlContent(strRepList + "/i.nfo");
        if(sListItems != null)
        {
            tv.append("\n");
            int iCount = sListItems.length;
            for(int i=0; i < iCount; i++)
            {
            	boolean bShow = true;
            	// A line such as "rev.8 = app.apk" has "=" at index 6, so substring(4, 5) yields
            	// level "8", and the text after "=" trimmed yields "app.apk".
            	if(sListItems[i].indexOf("rev.") == 0) 
            	{
            	   int iVer = Integer.parseInt((sListItems[i].substring(4, sListItems[i].indexOf("=") - 1)).trim());
            	   // A line qualifies when its level is at most the device SDK, and later
            	   // qualifying lines override earlier ones. With rev.3 and rev.8 listed, SDK 8
            	   // picks the rev.8 file and SDK 7 picks the rev.3 file.
            	   if(iVer <= Integer.parseInt(android.os.Build.VERSION.SDK)) {
            		   strFname = (sListItems[i].substring(sListItems[i].indexOf("=") + 1)).trim();
            		   bCont = true;
            	   }
            	   bShow = false;
            	}
            	
            	// md5sum lines do not start with "rev.", so the first branch never takes them.
            	// Offset 11 skips the prefix: "md5sum.rev.8 = abc" gives level 8 and hash "abc".
            	if(sListItems[i].indexOf("md5sum.rev.") == 0) 
            	{
            	   int iVer = Integer.parseInt((sListItems[i].substring(11, sListItems[i].indexOf("=") - 1)).trim());
            	   if(iVer <= Integer.parseInt(android.os.Build.VERSION.SDK)) {
                 		   sMD5_i = (sListItems[i].substring(sListItems[i].indexOf("=") + 1)).trim();
                 		   bCont = true;
                 	   }
            	   bShow = false;
            	}
            	
            	if(sListItems[i].indexOf("screens") == 0) 
            	{
            		// For "screens=3" this sets iScreens to 3, which makes the screenshot button
            		// visible below.
            		iScreens = Integer.valueOf((sListItems[i].substring(sListItems[i].indexOf("=") + 1)).trim());
            		bShow = false;
            	}
            	
            	if(bShow) tv.append(sListItems[i]+"\n");
            }
            final Button btScreen = (Button) findViewById(R.id.btScreen);
            if(iScreens > 0) btScreen.setVisibility(Button.VISIBLE); 
            else btScreen.setVisibility(Button.INVISIBLE);
            final Button button = (Button) findViewById(R.id.btInstall);
            if(bCont) button.setEnabled(true);
            else button.setEnabled(false);
            btScreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btScreenOnClick();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	btInstallOnClick();
	            }
            });
        } else tv.append("Not Found!\n");
    }
    
    
    private void btScreenOnClick()
    {
    	Intent myIntent = new Intent(SoftItem.this, repSc.class);
		// Screenshots are then fetched as screens/0.jpg, screens/1.jpg and so on under this
		// entry's URL.
		repSc.imageUrl = strRepList + "/screens/";
		repSc.intScreens = iScreens;
		try{
			startActivity(myIntent);
		} catch (Exception e) {}
    }
    private void btInstallOnClick()
    {
    	// downloadFile returns null on any failure, including a file name that resolves outside
    	// the download folder.
    	String apk_pkg = downloadFile(intPos);
    	if(apk_pkg==null) {
    		Toast.makeText(this, "Could not connect to server!",  
			   	   		Toast.LENGTH_LONG).show();
    		return;
    	}
    	Md5Handler md5 = new Md5Handler();
    	File f_md5 = new File(apk_pkg);
    	String sMD5_f = md5.md5Calc(f_md5);
    	// The package is only handed to the installer when the computed hash equals the one from
    	// the listing.
    	if(sMD5_f.equals(sMD5_i))
		{
			installApk(apk_pkg, intPos);
		} else
		{
    		Toast.makeText(this, "md5 das not mathc",  
		   	 		Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Opens the downloaded archive with ACTION_VIEW and the package-archive MIME type, passing
     * position as the request code. If startActivityForResult or the archive lookup throws, a
     * toast is shown instead.
     */
    private void installApk(String apk_pkg, int position){
		    try{
		    	pkginfo = mPm.getPackageArchiveInfo( apk_pkg, 0);
			    Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse( "file://" + apk_pkg ), "application/vnd.android.package-archive" );
			    startActivityForResult(intent, position);
		    } catch(Exception e)
		    {
		    	Toast.makeText(this, "Could not start the installer!",  
			   	   		Toast.LENGTH_LONG).show();
		    }  
	} 
	    
    /**
     * Creates the folder if it is missing, checks that the target stays inside it, streams
     * strRepList + "/" + strFname to disk in 1024-byte chunks, and returns the local path. Any
     * exception makes it return null.
     */
    private String downloadFile(int position)
    {
		    String path;
		    
		    try {
			       File test_dir = new File(APK_PATH);
			       if (!test_dir.exists())
			    	   test_dir.mkdirs();
			       
			       path = APK_PATH + strFname;
			       // A name like "../x.apk" canonicalizes to a path outside the folder, so it is
			       // rejected before any network access.
			       if (!isInsideFolder(test_dir, new File(path)))
			    	   throw new IOException("Invalid file name: " + strFname);
			       
			       BufferedInputStream getit = new BufferedInputStream(new URL(strRepList + "/" + strFname).openStream());
			       
			       FileOutputStream saveit = new FileOutputStream(path);
			       
			       BufferedOutputStream bout = new BufferedOutputStream(saveit, 1024);
			       byte _data[] = new byte[1024];
			       
			       int readed = getit.read(_data, 0, 1024);

			       while(readed != -1) {
			    	   bout.write(_data, 0, readed);
			    	   readed = getit.read(_data, 0, 1024);
			       }

			       	bout.close();
			       	getit.close();
			       	saveit.close();
			       	
			    } catch(Exception e){
			    	path = null;
			    }

		   return path;
	}

    private static boolean isInsideFolder(File dir, File file) throws IOException
    {
		    // Appending the separator stops a sibling folder such as apkMotoFanOld from passing
		    // the prefix test.
		    String base = dir.getCanonicalPath() + File.separator;
		    return file.getCanonicalPath().startsWith(base);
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
      
      /**
       * Same line-splitting GET as the list screen. It returns null on a non-200 status or an
       * IOException, and blank lines are dropped by StringTokenizer.
       */
      public static String[] getUrlContent(String url) {
          HttpClient client = new DefaultHttpClient();
          HttpGet request = new HttpGet(url);
          request.setHeader("User-Agent", sUserAgent);
          try {
  	        HttpResponse response = client.execute(request);
 
  	        // Check if server response is valid
  	        StatusLine status = response.getStatusLine();
  	        if (status.getStatusCode() != HTTP_STATUS_OK) {
  	            return null;
  	        }
   
  	        // Pull content stream from response
      	HttpEntity entity = response.getEntity();
          InputStream inputStream = entity.getContent();
 
      	ByteArrayOutputStream content = new ByteArrayOutputStream();
  	      
          // Read response into a buffered stream
          	int readBytes = 0;
          	while ((readBytes = inputStream.read(sBuffer)) != -1) {
          	    content.write(sBuffer, 0, readBytes);
          	}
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
      
}
