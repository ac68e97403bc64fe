/*
 * Shares text and images to Twitter, LINE, WhatsApp, Facebook, the store page and the system share
 * sheet through Android intents, and tracks one pending share bonus. The Twitter browser path,
 * LINE and WhatsApp each record a type code and a start time in two static fields. When onResume
 * is invoked, it grants the bonus through the native onGetedShareBonus only if at least 10 seconds
 * have passed, and then always clears the pending type. The image paths decode Base64 data into a
 * temporary file or a gallery entry before building the intent.
 */
package jp.torverix.skeleton.social;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.torverix.skeleton.Skeleton;
import jp.torverix.toilet.R;

public class Share {
	/**
	 * Type code of the share awaiting its bonus check, or -1 when none is pending: 2 is Twitter in
	 * the browser, 3 is LINE and 4 is WhatsApp.
	 */
	public static int checkingType = - 1;
	/**
	 * Wall-clock milliseconds at which the pending share was launched.
	 */
	public static long startTime = 0;

    /**
     * Elapsed time is truncated to whole seconds. A resume at 12,500 ms after the share gives 12
     * and grants the bonus, while 9,999 ms gives 9 and grants nothing. The pending type is cleared
     * in both cases, so a later resume cannot grant it.
     */
    public static void onResume(){
    	if( Share.checkingType != -1){
        	long difSec = (System.currentTimeMillis() - Share.startTime)/1000;
        	if( difSec >= 10){
        		// capture before checkingType is reset below
        		final int type = Share.checkingType;
        		// The native callback is posted through runOnGLThread and not called directly from
        		// this method.
        		Skeleton.getActivity().runOnGLThread(new Runnable() {
        			@Override
        			public void run() {
        				try {
							// An interrupted sleep is only logged, and the callback still runs.
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
            			Share.onGetedShareBonus( type);
        			}
        		});
        	}
    	}
    	Share.checkingType = -1;
    }

    /**
     * Overwrites any earlier pending share, so only the most recent one is checked on resume.
     */
    static void checkShareBonus( int type){
		Share.checkingType = type;
    	Share.startTime = System.currentTimeMillis();
    }
    public static void shareToFacebook( String link_url,
            String title,
            String description,
            String picture_url
                        ) {
    	
    	// Unlike the other targets, no bonus check is started for Facebook.
    	Facebook.postToWall( link_url,title,description,picture_url);

    }
    public static void shareToTwitter( String message) {

    	// Java always supports UTF-8, so the catch is not expected to run. If it did, the tweet
    	// would open with empty text.
    	String strURL = "";
		try {
			strURL = URLEncoder.encode( message ,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	// URLEncoder turns spaces into '+', so "hi there" is sent as text=hi+there.
    	Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="+ strURL) );
    	Skeleton.getActivity().startActivity(browserIntent);
		// The bonus timer starts as soon as the browser is launched, not when the tweet is posted.
		checkShareBonus( 2);
    }
    public static void shareToLine( String message )
    {
    	
    	// If LINE is not installed, nothing is launched and no bonus becomes pending.
    	if(Skeleton.checkInstallPackage("jp.naver.line.android")){
    		String strURL = "";
    		try {
    			strURL = URLEncoder.encode( message ,"UTF-8");
    		} catch (UnsupportedEncodingException e1) {
    			e1.printStackTrace();
    		}
    		Uri lineUri = Uri.parse( "line://msg/text/"+strURL );
            Intent intent = new Intent( Intent.ACTION_VIEW, lineUri );
            Skeleton.getActivity().startActivity(intent);
    		checkShareBonus( 3);
    	}
    }
    public static void shareToWhatsApp( String message)
    {
    	if( Skeleton.checkInstallPackage("com.whatsapp")){
    		Intent waIntent = new Intent(Intent.ACTION_SEND);
    		waIntent.setType("text/plain");
    		// Setting the package limits the chooser to WhatsApp's own share targets.
    		waIntent.setPackage("com.whatsapp");
    		waIntent.putExtra(Intent.EXTRA_TEXT, message );
    		Skeleton.getActivity().startActivity(Intent.createChooser(waIntent, "Share with"));
    		checkShareBonus( 4);
    	}
    }
    /**
     * Shows a review dialog on the UI thread. Only the positive button opens the store, and no
     * bonus is tracked.
     */
    public static void shareToStore() {
    	Skeleton.getActivity().runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Skeleton.getActivity());
    			alertBuilder.setTitle( Skeleton.getActivity().getString(R.string.dialog_title_review) );
    			alertBuilder.setMessage( Skeleton.getActivity().getString(R.string.dialog_message_review) );
    			alertBuilder.setPositiveButton( Skeleton.getActivity().getString(R.string.dialog_button_review), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// open this app's store page
    					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Skeleton.getActivity().getPackageName()) );
    					Skeleton.getActivity().startActivity(intent);
    				}
    			} );
    			// A null listener makes Cancel simply dismiss the dialog.
    			alertBuilder.setNegativeButton( Skeleton.getActivity().getString(R.string.cancel), null );
    			alertBuilder.create().show();
    		}
    	});
    }
    /**
     * Implemented in native code; it receives the type code that was pending when the bonus was
     * granted.
     */
    public static native void onGetedShareBonus( int type);
    
/**
 * Handles only type 1, and any other type does nothing. With the Twitter app installed, the
 * decoded image is written to external storage and sent with the message. Otherwise it falls back
 * to the text-only browser tweet, which is the only branch here that starts the bonus timer.
 */
public static  void shareImageWithMessage( final int type ,final String imageData,final String message ) {
    	
    	Skeleton.ACTIVITY.runOnUiThread(new Runnable() {

			@Override
			public void run() {
		    	if( type ==1 /*twitter*/){
		        	
		            
		 	    	if( Skeleton.checkInstallPackage("com.twitter.android")){
		 	    			try {
		 	                    //write the bytes in file
		 	                    File rootSdDirectory = Environment.getExternalStorageDirectory();
		 	                    File casted_image = new File(rootSdDirectory, "twitter_temp.jpg");
		 	                    // Each share replaces the previous twitter_temp.jpg instead of
		 	                    // keeping older images.
		 	                    if(casted_image.exists()) casted_image.delete();
		 	                    
		 	                    casted_image.createNewFile();
		 	                    

		 	                    byte[] imageBytes = Base64.decode( imageData, Base64.DEFAULT);
		 	                    
		 	                    FileOutputStream fos = new FileOutputStream(casted_image);
		 	                    try {
		 	                    fos.write(imageBytes);
		 	                    fos.flush();
		 	                    } finally {
		 	                    fos.close();
		 	                    }
		 	                    
		 	    				try {
		 	                    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		 	                    tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
		 	                    tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(casted_image));
		 	                    tweetIntent.setType("image/jpeg");
		 	                    
		 	                    boolean resolved = false; 
		 	                    // The first matching activity whose class name contains "twitter"
		 	                    // is targeted directly. If none matches, the user picks from a
		 	                    // chooser.
		 	                    List<ResolveInfo> activities = Skeleton.ACTIVITY.getPackageManager().queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		 	                    for(ResolveInfo ri : activities){
		 	                    	if(ri.activityInfo.name.contains("twitter")){
		 	                    		tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		 	                    		resolved = true; 
		 	                    		break; 
		 	                    	}
		 	                    	
		 	                    }
		 	                    Skeleton.ACTIVITY.startActivity( resolved? tweetIntent : Intent.createChooser(tweetIntent, "Choose one"));
		 	                    
		 	                    return;

		 	                    } catch (ActivityNotFoundException e) {         
		 	                        // Reached when no activity can handle the intent or the
		 	                        // chooser.
		 	                        Toast.makeText(Skeleton.ACTIVITY, 
		 	                          "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
		 	                    }

		 	    	        } catch (FileNotFoundException e) {
		 	    	            // File errors are only logged, and there is no fallback to the
		 	    	            // text-only share.
		 	    	            e.printStackTrace();
		 	    	        } catch (IOException e) {
		 	    	            e.printStackTrace();
		 	    	        }
		 	    	}else{
		 	    		shareToTwitter( message);
		 	    	}
		    	}
		
			}
    	  });


    }



    public static void showShareView( String message){

    	// Text-only share through ShareCompat's chooser. No bonus is tracked.
    	ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from( Skeleton.getActivity() );
    	intentBuilder.setChooserTitle("Share");
    	intentBuilder.setSubject( Skeleton.getActivity().getString(R.string.app_name) );
        intentBuilder.setText(message);
        intentBuilder.setType("text/plain");
        intentBuilder.startChooser();
    }
    public static void showShareView( String message , String image ){
        
        byte[] decodedString = Base64.decode( image, Base64.DEFAULT);	                    
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // Each call adds a new "share_temp" entry to the device image gallery. When that fails
        // (null), the text is shared without the image.
        String pathofBmp=MediaStore.Images.Media.insertImage(Skeleton.getActivity().getContentResolver(), bitmap,"share_temp", null);
        Uri bmpUri = pathofBmp == null ? null : Uri.parse(pathofBmp);

        String subject = Skeleton.getActivity().getString(R.string.app_name);
        String title = "Share";

        // Build the intent
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM,bmpUri);

        final PackageManager pm = Skeleton.getActivity().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Builds one explicit intent per matching activity, sorted by display label, so each
        // target appears with its own label and icon.
        if (!matches.isEmpty()) {
            List<LabeledIntent> extraIntents = new ArrayList<LabeledIntent>();
            Collections.sort(matches, new ResolveInfo.DisplayNameComparator(Skeleton.getActivity().getPackageManager()));
            for (final ResolveInfo info : matches) {
                final Intent intent = new Intent(shareIntent);
                final String pkgName = info.activityInfo.packageName;
                intent.setClassName(pkgName, info.activityInfo.name);
                extraIntents.add(new LabeledIntent(intent, pkgName, info.loadLabel(pm), info.icon));
            }

            // Create the big, fat "Open with" dialog
            final Intent openInChooser = Intent.createChooser(extraIntents.remove(extraIntents.size()-1), title);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new LabeledIntent[extraIntents.size()]));

            // Fire the share intent
            Skeleton.getActivity().startActivity(openInChooser);

        }else {
            // Fire the share intent without any fancy dialogs
            Skeleton.getActivity().startActivity(Intent.createChooser(shareIntent, title));
        }
    }    
}
