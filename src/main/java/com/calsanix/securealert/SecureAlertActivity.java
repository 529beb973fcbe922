/*
 * Runs a phone alarm that watches two sensors and acts on what they report. A background thread,
 * run by this Activity as a Runnable, samples the microphone's peak amplitude about every 140 ms.
 * It maps each sample to a 0 to 15 level with getAmpProgress, shows that level on the progress bar
 * and plays the chosen prank sound when the level passes the sensitivity setting. An accelerometer
 * listener compares each reading's magnitude with a stored baseline. On a large change it can
 * vibrate, text, dial, play the alert sound and open SecureBreach. Both paths share the runner
 * flag, mMediaPlayer and the preference strings that loadthePref fills from "soloPrefs" in
 * onCreate.
 */
package com.calsanix.securealert;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calsanix.util.CalsaNixFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * The Runnable body is the noise loop. It is started once in onCreate on the thread held in
 * solothelistner.
 */
public class SecureAlertActivity extends Activity  implements Runnable
{
	EditText statustx = null; 
	Button configB = null;
	private static final String TAG = "SecureAlertActivity";
	private static final String MEDIA = "media";
	private static final double EMA_FILTER = 0.6;
	private static String  mLogfileroot =  null;
	private static String mFileName = null;
	/**
	 * Records the microphone for the noise loop. The loop only reads its peak amplitude, since the
	 * output goes to /dev/null.
	 */
	private MediaRecorder mRecorder = null;
	/**
	 * Holds the prank or alert sound that is playing. Both sound methods set it to null after
	 * release, so "non-null and playing" tells the two threads that a sound is busy.
	 */
	private MediaPlayer   mMediaPlayer ;
	
	private MediaPlayer   mPlayer = null;
	private ProgressBar ampP = null;
	
	private static final int LOCAL_AUDIO    = 1;
	private static final int STREAM_AUDIO   = 2;
	private static final int RESOURCES_AUDIO = 3;
	private static final int LOCAL_VIDEO    = 4;
	private static final int STREAM_VIDEO   = 5;
	private boolean writetolog = false;
	private double mEMA = 0.0;
	/**
	 * Baseline accelerometer magnitude, which is negative. A value of 0.0 means no baseline has
	 * been taken yet.
	 */
	private double moved = 0.0;
	/**
	 * Set to false after the first motion alert. Nothing in this class sets it back, so an
	 * instance raises the motion alert at most once.
	 */
	private boolean playedonce = true;

	/**
	 * Non-null once onCreate has started the noise thread. The motion and config handlers test it
	 * as that sign.
	 */
	private Thread solothelistner = null;
	ListenToPhoneState listener;
	
	public Button configb = null;	
  /**
   * Keeps the noise loop in run() going. The sound methods clear it while they play and set it
   * again afterwards. The config button and onDestroy clear it to end the loop.
   */
  boolean runner = true;

  String pranksoundtouseuserpref ="";
  String alertsoundtouseuserpref = "";
  String sensitivityleveluserpref = "";
  String phonenumbertouseuserpref = "";
  String smsnumbertouseuserpref = "";
  String vibrateuserpref = ""; 
  
  
  SensorManager sensorManager;
  

  
    
  /**
   * Uses the legacy int-based SensorListener API. values[0..2] are the accelerometer's x, y and z
   * readings.
   */
  private final SensorListener sensorListener = new SensorListener() { 
		 
	  
	  
		  double calibration = Double.NaN;

		  public void onSensorChanged(int sensor, float[] values) {

			  double x = values[0];
			  double y = values[1] ;
			  double z = values[2];
			    // The magnitude is negated, so the baseline and each new reading are both negative
			    // and their ratio below comes out positive.
			    double a = -1.0 *Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
			    double diffvalue = 0.0;
			    double startvalue = 0.0;
			    double percentage = 0.0;
			    // The first reading, or the first after an alert resets moved, becomes the
			    // baseline. It is not compared with anything.
			    if(moved == 0.0)
			    { 
			    	moved = a;
			    	Log.d(TAG, "Setting moved for the first time to ="+moved);
			    	Log.d(TAG, "Setting moved for the first time to ="+moved);
			    }
			    else
			    {
			      diffvalue = a;
			      startvalue = moved;
			      // The ratio is against the fixed baseline, not the previous reading. Example:
			      // baseline -9.8 and reading -15.0 give about 153%, which alerts. A reading of
			      // -4.0 gives about 41%, which also alerts. A reading of -10.5 gives about 107%,
			      // which does not.
			      percentage = (diffvalue/startvalue ) * 100.0;
			      
			     
			      if(  percentage > 150.0 ||  percentage <  50.0)
			      {
			    	try
			    	{
			    		// Alerts only once the noise thread has been created. onCreate starts that
			    		// thread before it registers this listener.
			    		if(solothelistner != null)
				    	{
			    			  Log.e(TAG, "alersound ="+  alertsoundtouseuserpref);
				    		  boolean securityon = !alertsoundtouseuserpref.equalsIgnoreCase("NoSecurity");
				    		  Log.e(TAG, " securityon ="+securityon);
			    			// check to make sure the user want security on 
			    			 if(playedonce && securityon )
			    			 {
			    				 if(vibrateuserpref.equals("true"))
				    				 vibrate();
			    				  
			    				 Log.e(TAG, "playalertsound =");
			    				 
			    				 // The check needs more than five characters. The empty first-run
			    				 // defaults fail it, so no text is sent and no call is made.
			    				 if(smsnumbertouseuserpref.length()>5)
			    				 sendSMS(smsnumbertouseuserpref,"SecureAlert");
			    				 
			    				 if(phonenumbertouseuserpref.length()>5)
			    				   call(phonenumbertouseuserpref);
			    				 
			    				 playedonce = false;
			    				 
			    					 // playalertsound blocks until its sound ends, checking every
			    					 // 2 s, so it and the wait below run on their own thread and
			    					 // the main thread that delivers the readings is not held.
			    				 new Thread(new Runnable() { public void run() { try {
			    					 // If a sound is already playing, this only waits 300 ms and
			    					 // skips the alert sound. It still goes on to unregister and
			    					 // open the breach screen.
			    					 if(mMediaPlayer !=null)
			    					 {
			    						 if(mMediaPlayer.isPlaying())
			    						 {
			    							   try{
			    								   Thread.sleep(300);
			    							   	 }catch(Exception e){e.printStackTrace();}
			    						 }
			    						 else
			    						 {
			    							 playalertsound();

			    						 }
			    					 }
			    					 else
			    					 playalertsound();
			    				 
				    			  try {
				    				  
				    				  
				    				  if(solothelistner.isAlive()) Log.e(TAG, "solothelistner isAlive");
				    				  if(solothelistner.isDaemon()) Log.e(TAG, "solothelistner isDaemon");
				    				  if(solothelistner.isInterrupted()) Log.e(TAG, "solothelistner isInterrupted()");
								
				    				  if(solothelistner != null) Log.e(TAG, "solothelistner not null");
				    				  else Log.e(TAG, "solothelistner is null");
				    				  
				    				  
				    				  // Stops all further readings. Nothing in this class
				    				  // registers the listener again after onCreate, so resetting
				    				  // moved below only matters if readings resume.
				    				  sensorManager.unregisterListener(sensorListener, sensor);
				    				  
				    					Thread.sleep(1000);
				    					
									
								} catch (Exception e) {
									e.printStackTrace();
								}
				    				
				    			  
				    			  // The breach screen opens only after the alert sound has
				    			  // finished and the 1 s pause has passed, all on this side
				    			  // thread.
				    			  Intent intent = new Intent();
				    			  intent.setClass(SecureAlertActivity.this, SecureBreach.class);
				    			  startActivity(intent);
			    			  
			    			  moved = 0.0;
			    				 }catch(Exception e){e.printStackTrace();} }}).start();
			    			 }
			    			 
			    			 
				    	}
			    	}catch(Exception e){
			    		e.printStackTrace();
			    		  Log.e(TAG, "Exception in Security loop="+ e.getMessage());}
			 
			        Log.d(TAG, "alertsoundtouseuserpref ="+  alertsoundtouseuserpref);
			        Log.d(TAG, "percentage Looked like you moved="+percentage);
			      }
			      else
			      {
			    	  
			    	  try
			    	  {
			    		   if(solothelistner != null)
					    	 {
				    		   // A reading inside the 50–150% band only sets the flag. It does not
				    		   // start the noise thread again if its loop has already ended.
				    		   runner = true; 
					    	 }
			    	  }catch(Exception e){e.printStackTrace();}
			      }
			      
			      
			    }
			 
			    if(calibration == Double.NaN)
			      calibration = a;

			  }
			 
			  public void onAccuracyChanged(int sensor, int accuracy) {
			  }
			};
			
		  
	  /**
	 * Called when the activity is first created. Sets up the views, loads the
	 * preferences, starts the sound listener thread and registers the
	 * accelerometer listener.
     */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls find no views.
        setContentView(R.layout.main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      
        ampP = (ProgressBar) findViewById(R.id.progressBar1);
        statustx = (EditText) findViewById(R.id.editText1);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
       
        
        configB = (Button) findViewById(R.id.configB);
        Log.d(TAG, " Loading ");
      
        
        if(writetolog)
    	{
    	 Log.d(TAG, " Initilazied");
    	}
      // setup prefs
        loadthePref();
        
        ampP.setVisibility(View.VISIBLE);
        ampP.setProgress(0);
        // The maximum of 15 matches the highest level getAmpProgress returns.
        ampP.setMax(15);
      
        /*
         * Stops the listener loop and opens the configuration screen
         */
        configb = (Button) findViewById(R.id.configB);
        // Clearing runner lets the noise loop end before the config screen opens. The 300 ms sleep
        // on the UI thread gives the loop, which sleeps about 140 ms per pass, time to see the
        // flag. Preferences are only re-read by onCreate.
        configb.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) 
	        {
	        	try{
	        		 if(solothelistner != null)
			    	 {
	        			 runner = false;
				    	 Thread.sleep(300);
			    	 }
	        		
	        		 
		    	}catch(Exception e){e.printStackTrace();}
	    		 
	    	  
	        	Intent intent = new Intent();
	        	intent.setClass(SecureAlertActivity.this, ConfigEditor.class);
	        	startActivity(intent);
	        	
             }
	     });
        
        
        solothelistner = new Thread(this);
        solothelistner.start();
        
        try{
        	// Pauses the UI thread so the noise thread can start its recorder before motion
        	// readings begin arriving.
        	Thread.sleep(300);
   	 }catch(Exception e){e.printStackTrace();}
        
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, 
            SensorManager.SENSOR_ACCELEROMETER, 
            SensorManager.SENSOR_DELAY_UI);
        
	}

	/**
	 * If prepare or start fails, the method returns and the loop never runs.
	 */
	public void run() 
	{
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile("/dev/null");
       
        try 
        {
        mRecorder.prepare();
        mRecorder.start();
        } 
        catch(Exception x)
        {
        	x.printStackTrace();
        	return;
        }
        // Each pass sleeps 130 ms plus 10 ms, and it blocks longer while a prank sound plays,
        // because playpranksound waits for the sound to end.
        mEMA = 0.0;
        
         while( runner )
         {
        	 try
        	 {
	        	 if(mRecorder != null )
	        	 {
		        	 // getMaxAmplitude gives the peak since the previous call. Dividing by 2700
		        	 // puts it on the scale of getAmpProgress. Example: a peak of 5400 gives 2.0,
		        	 // which is level 7.
		        	 double amp = (mRecorder.getMaxAmplitude() /2700.0);
		        	 int progressamp = getAmpProgress(amp);
			        
				        // A preference that is not an integer throws here. The catch below then skips
				        // the rest of this pass.
				        if( progressamp > Integer.parseInt(sensitivityleveluserpref))
				        {
				        	 if(vibrateuserpref.equals("true"))
				        		vibrate();
				        	  
				        	 
				        	 
				        	 // A sound already playing, such as the alert sound from the motion
				        	 // thread, makes this pass wait 300 ms instead of starting another
				        	 // sound.
				        	 if(mMediaPlayer !=null)
	    					 {
	    						 if(mMediaPlayer.isPlaying())
	    						 {
	    							  try{
	    								  Thread.sleep(300);
	    								  }catch(Exception e){e.printStackTrace();}
	    						 }
	    						 else
	    						 {
	    							 playpranksound();
	    						 }
	    					 }
	    					 else
	    					 playpranksound();
				        
				        }
				        
		        	  // The bar shows the level for 130 ms and then drops to 0, so it pulses with
		        	  // each sample.
		        	  ampP.setProgress(progressamp);
		        	  Thread.sleep(130);
		        	  ampP.setProgress(0);
		        	  Thread.sleep(10);
	        	 }
	        	 
        	 }catch(Exception x)
         	 {
        		 if(writetolog)
     	    	{
     	         Log.d(TAG, "Exception test " +x.toString());
     	    	}
         	 }
         
         }
	}
	
	
	/**
	 * Writes a fixed sample contact through DatabaseHandler, then logs every stored contact. Any
	 * failure is printed and swallowed.
	 */
	public void loadthedb() 
	{
		try
		{
			// Inserting Contacts
	        DatabaseHandler db = new DatabaseHandler(this);
	        Log.d(TAG, "Inserting ..");
	         db.addContact(new Contact("zz", "Alex", "5550000000"));
	         
	         // Reading all contacts
	         Log.d("Reading: ", "Reading all contacts..");
	         List<Contact> contacts = db.getAllContacts();
	          
	         for (Contact cn : contacts) {
	             String log = "Id: "+cn.getID()+" ,Name: " + cn.getName() + " ,Phone: " + cn.getPhoneNumber();
	                 // Writing Contacts to log
	         Log.d("Inserting Name: " , log);
	         }
	         
			
		}catch(Exception x)
		{
		     x.printStackTrace();
		     
		}
            		
	}
	
	
	
	private void sendemail(String message)
	{
		
		
	}
	
	
	
	/**
	 * All bounds are exclusive. A value exactly on a bound, or at or below 0.02, gives 0. Every
	 * value above 6.0 gives 15. Level 2 is never returned.
	 */
	public int getAmpProgress(double amp)
	{
		// Example: with the first-run sensitivity "6", the loop needs level 7 or more. That means
		// amp above 1.5, which is a peak amplitude above 4050.
		int progressamp = 0;
		// maps the noise level to the progress bar range 0..15
		
		if(  amp > 0.02 &&  amp < 0.05) progressamp = 1;  
		else if(  amp > 0.05 &&  amp < 0.08) progressamp = 3; 
		else if(  amp > 0.08 &&  amp < 0.1) progressamp = 4; 
   		else if(amp > 0.1 &&  amp <  1.2) progressamp = 5;
   		else if(amp > 1.2 &&  amp <  1.5) progressamp = 6;
   		else if(amp > 1.5 &&  amp <  2.5) progressamp = 7;
   		else if(amp > 2.5 &&  amp <  3.0) progressamp = 8;   
   		else if(amp > 3.0 &&  amp <  3.5) progressamp = 9;
   		else if(amp > 3.5 &&  amp <  4.0) progressamp = 10;
   		else if(amp > 4.0 &&  amp <  4.5) progressamp = 11;   
   		else if(amp > 4.5 &&  amp <  5.0) progressamp = 12;
   		else if(amp > 5.0 &&  amp <  5.5) progressamp = 13;
   		else if(amp > 5.5 &&  amp <  6.0) progressamp = 14; 
   		else if(amp > 6.0) progressamp = 15;
		
   		else
   				 progressamp = 0;
		
		return progressamp;
	}
	
	/**
	 * Blocks its caller until the sound ends. Any preference value not matched here, including
	 * "nothing", falls back to the dog sound.
	 */
	public void playpranksound()
    { 
    try
    { 
    	 Log.d(TAG,"Playing Prank Sound ="+ pranksoundtouseuserpref);
    	 
    	if(pranksoundtouseuserpref.equals("lion"))
         {
    	mMediaPlayer = MediaPlayer.create(this, R.raw.lion);
         }
    	else  if(pranksoundtouseuserpref.equals("wolf"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.wolf);
		 }
    	else  if(pranksoundtouseuserpref.equals("noSnore"))
		 {
    		 
		 mMediaPlayer = MediaPlayer.create(this, R.raw.snore);
		 }
    	else  if(pranksoundtouseuserpref.equals("rooster"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.roaster);
		 }
    	else  if(pranksoundtouseuserpref.equals("drum"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.drum);
		 }
    	else  if(pranksoundtouseuserpref.equals("dog"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.dog);
		 }
    	else  if(pranksoundtouseuserpref.equals("cow"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.cow);
		 }
    	else  if(pranksoundtouseuserpref.equals("chimp"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.chimp);
		 }
    	else  if(pranksoundtouseuserpref.equals("laughter"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.laughter);
		 }
    	 else
    	 {
    		 
    		 // just default to dog
    	 mMediaPlayer = MediaPlayer.create(this, R.raw.dog);
    	 
    	 }
         mMediaPlayer.setLooping(false);
         mMediaPlayer.setVolume(1.0f,1.0f);
         // Cleared while playing and set again afterwards. When this runs inside the noise loop,
         // the loop keeps going after it returns.
         runner = false;
         mMediaPlayer.start();
         
         // Each check sleeps 2 s first, so this can return up to 2 s after the sound has ended.
         while (isstillplayingSound(mMediaPlayer)) 
         {
             //Play until finish playing all sound
         }
         mMediaPlayer.stop();
         mMediaPlayer.release();
         // Nulling the field tells both threads that no sound is busy, so the next trigger creates
         // a fresh player.
         mMediaPlayer = null;
       
        runner = true;
        	 
    }catch(Exception e){e.printStackTrace();}
	 
    
    }
	

	/**
	 * Sleeps before checking, so every call takes about 2 s. A null player or an interrupted sleep
	 * still gives a result, and null gives false.
	 */
	public boolean isstillplayingSound(MediaPlayer mpl)
	{
		boolean status = false;
		
		try{
			Thread.sleep(2000);
			if(mpl != null) 
				status = mpl.isPlaying();
			}catch(Exception e){e.printStackTrace();}
		
		return status;
	}
	
	
	
	
	public void playalertsound()
    { 
    try
    { 
    	Log.d(TAG,"Playing Alert Sound =" +alertsoundtouseuserpref);
         
  
    	 if(alertsoundtouseuserpref.equals("cop"))
         {
         mMediaPlayer = MediaPlayer.create(this, R.raw.policesiren);
         
         
         }
    	 else  if(alertsoundtouseuserpref.equals("wolf"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.wolf);
		 }
    	else  if(alertsoundtouseuserpref.equals("dog"))
		 {
		 mMediaPlayer = MediaPlayer.create(this, R.raw.dog);
    	 }
    	 else
    	 {
    		 //just default to police
    	 mMediaPlayer = MediaPlayer.create(this, R.raw.policesiren);
    	 }
    	 
    	 
           mMediaPlayer.setVolume(1.0f,1.0f );
         mMediaPlayer.start();
         
         
         
         mMediaPlayer.setLooping(false);
         mMediaPlayer.setVolume(1.0f,1.0f);
         // This runs on the motion thread, so clearing runner here can end the noise loop if that
         // loop tests the flag while the sound plays.
         runner = false;
         mMediaPlayer.start(); 
         while (isstillplayingSound(  mMediaPlayer)) 
         {
             //Play until finish playing all sound
         }
         mMediaPlayer.stop();
         mMediaPlayer.release();
         mMediaPlayer = null;
         
         runner = true;
       
    }catch(Exception e){ e.printStackTrace();}
    }
	
  
    /**
     * finish only runs if startActivity did not throw. Any failure is printed and the activity
     * stays open.
     */
    public void dialnumber(String n)
    {
    	
    	
    	try{
    		
    		
    		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse( "tel:"+n ) ) );  
    		
			finish();
    		
    	}catch(Exception e){e.printStackTrace();}
    	
    	
    }
    
    /**
     * No sent or delivery intents are passed, so the result of the send is not reported.
     * Exceptions are printed and swallowed.
     */
    private void sendSMS(String phoneNumber, String message)
    {        
    	try
    	{
    	  Log.v(TAG, phoneNumber);
    	 Log.v(TAG, message);

          SmsManager sms = SmsManager.getDefault();
          sms.sendTextMessage(phoneNumber, null,message , null, null);        
		 }catch(Exception e){e.printStackTrace();}
    } 
    
    
	//---starts a call to the specified phone number---
	private void call(String number)
	{
		try
		{
			Log.d(TAG, "Call failed");
        Intent callIntent = new Intent(Intent.ACTION_CALL);
         callIntent.setData(Uri.parse("tel:" + number));
         
         // Only ActivityNotFoundException is caught here. Other exceptions reach the motion
         // handler's catch. Each call registers a new state listener, and the field keeps the
         // latest one so onDestroy can unregister it.
         startActivity(callIntent);
         
         TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
         listener = new ListenToPhoneState();  
         tManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE); 
        
		} catch (ActivityNotFoundException activityException) 
		{
		    Log.d(TAG, "Call failed "+activityException.getMessage() );
		}
	    
	}
	   
	    public void vibrate()
	    {
	    	
	    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    	
		    int dot = 200;      // Length of a Morse Code "dot" in milliseconds
		    int dash = 500;     // Length of a Morse Code "dash" in milliseconds
		    int short_gap = 200;    // Length of Gap Between dots/dashes
		    int medium_gap = 500;   // Length of Gap Between Letters
		    int long_gap = 1000;    // Length of Gap Between Words
		    // The whole pattern lasts 5900 ms: 1000 for the first s, 500 gap, 1900 for the o, 500
		    // gap, 1000 for the last s, and 1000 at the end.
		    long[] pattern = {
		        0,  // Start immediately
		        dot, short_gap, dot, short_gap, dot,    // s
		        medium_gap,
		        dash, short_gap, dash, short_gap, dash, // o
		        medium_gap,
		        dot, short_gap, dot, short_gap, dot,    // s
		        long_gap
		    }; 

		    // Only perform this pattern one time (-1 means "do not repeat")
		    v.vibrate(pattern, -1);
	    }
	    
	
	    /**
	     * Only logs call state changes from the call started by call().
	     */
	    private class ListenToPhoneState extends PhoneStateListener
	    {
	      public void onCallStateChanged(int state, String incomingNumber)
	      {
	    	 
	    		Log.i(TAG,"State changed: " + stateName(state)); 
	      
	      }
	      
	      
	      
	      String stateName(int state)
	      {
	        String s;
	        switch (state){
	          case TelephonyManager.CALL_STATE_IDLE:
	            s="Idle";
	            break;
	          case TelephonyManager.CALL_STATE_RINGING:
	            s="Ringing";
	            break;
	          case TelephonyManager.CALL_STATE_OFFHOOK:
	            s="Off hook";
	            break;
	          default:
	          // Unknown state codes are logged as their number.
	          s=Integer.toString(state);
	        }
	        return s;
	      }
	    } 
	    
	    
	    
	    /**
	     * The settings file is private to this app, as in ConfigEditor.
	     */
	    public void loadthePref()
	    {
	    try
	    {
	       // The fallback values only apply to missing keys. After setdefaultPref all six keys
	       // exist, so none of these fallbacks are used.
	       SharedPreferences soloPrefs = getSharedPreferences("soloPrefs", MODE_PRIVATE);
	    // first time run set values to something;
	     if(soloPrefs.getString("pranksoundtouse", "nothing") == "nothing") // app is first time that is ran on this device
	      setdefaultPref();	       
	    	
	    	   pranksoundtouseuserpref = soloPrefs.getString("pranksoundtouse", "nothing");
	    	   alertsoundtouseuserpref = soloPrefs.getString("alertsoundtouse", "nothing");
	  	       sensitivityleveluserpref = soloPrefs.getString("sensitivitylevel", "5.0");
	  	      phonenumbertouseuserpref = soloPrefs.getString("phonenumbertouse", "nothing");
	  	     smsnumbertouseuserpref = soloPrefs.getString("smsnumbertouse", "nothing");
	  	     vibrateuserpref = soloPrefs.getString("vibratechkboxuse", "nothing");
	 
	    	String debuguserpref = "pranksoundtouseuserpref="+pranksoundtouseuserpref+ " \n"+
	    	    	   "alertsoundtouseuserpref="+alertsoundtouseuserpref+ " \n"
	    	    	   +"sensitivityleveluserpref="+sensitivityleveluserpref+ "\n"
	    	    	   +"phonenumbertouseuserpref="+phonenumbertouseuserpref+ "\n"
	    	    	   +"smsnumbertouseuserpref="+smsnumbertouseuserpref+ "\n"
	    	    	   +"vibrateuserpref="+vibrateuserpref;
	    	   
	      
	  
	     Log.d(TAG, debuguserpref);
	     
	   
	    }catch(Exception e){e.printStackTrace();}
	    }
	    
	    public void setdefaultPref()
	    {
	    
	    try
	    {
	    	   SharedPreferences myPrefs = getSharedPreferences("soloPrefs", MODE_PRIVATE);
		   	   SharedPreferences.Editor prefsEditor = myPrefs.edit();
		   	   prefsEditor.putString("pranksoundtouse", "wolf");
		   	   prefsEditor.putString("alertsoundtouse", "NoSecurity");
		   	   prefsEditor.putString("sensitivitylevel", "6");
		   	   prefsEditor.putString("phonenumbertouse","");
		   	   prefsEditor.putString("smsnumbertouse", "");
		   	   prefsEditor.putString("vibratechkboxuse", "false");
		   	  
		   	   // commit writes synchronously, so loadthePref's reads right after this see the new
		   	   // values.
		   	   prefsEditor.commit();
	  		  
	    }catch(Exception e){e.printStackTrace();}
	    
	    }
	    
	    
	   
		@Override
	    protected void onDestroy() 
		  {
			Log.v(TAG, "onDestroy");
			// Clearing the flag and sleeping 200 ms, longer than one 140 ms pass, gives the noise
			// loop a chance to leave before the recorder it polls is released below.
			runner = false;
			try{
	    		  Thread.sleep(200);
	    		 }catch(Exception x){}
	    		  
			stopPlaying();
			
			if(sensorManager != null)
			{
				  // Unregisters the listener from every sensor it was registered for.
				  sensorManager.unregisterListener(sensorListener);
				  sensorManager = null;
			}
			 
			if(solothelistner != null)
				  solothelistner = null;
			
			if(listener != null)
				((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
			
			if(mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
				
			}
			 
			 if(mRecorder != null)
			 {
				 mRecorder.release();
				 mRecorder = null;
				
			 }
			
		     super.onDestroy();
		}
	    
	    @Override
	    public void onBackPressed() {
	        onDestroy();
	        super.onBackPressed();
	    }
	    
	    
	    /**
	     * Starts or stops recording based on the flag, through startRecording and stopRecording.
	     */
	    private void onRecord(boolean start) 
	    {
	        if (start) 
	        {
	            startRecording();
	        } 
	        else 
	        {
	           stopRecording();
	        }
	    }

	    /**
	     * Starts or stops playback of mFileName based on the flag.
	     */
	    private void onPlay(boolean start) 
	    {
	        if (start) 
	        {
	            startPlaying();
	        } 
	        else 
	        {
	            stopPlaying();
	        }
	    }

	    private void startPlaying() 
	    {
	        // A new player is created on each call. An IOException from the data source or prepare
	        // is only logged.
	        mPlayer = new MediaPlayer();
	        try 
	        {
	            mPlayer.setDataSource(mFileName);
	            mPlayer.prepare();
	            mPlayer.start();
	        } 
	        catch (IOException e)
	        {
	            Log.d(TAG,  "prepare() failed");
	        }
	    }

	    private void stopPlaying() 
	    {
	    	 if(mPlayer != null)
	    	 {
		        mPlayer.release();
		        mPlayer = null;
	    	 }
	    }

	    private void startRecording() 
	    {
	        // Sets the microphone and the AMR_NB encoder, then prepares. A prepare failure is only
	        // logged.
	        mRecorder = new MediaRecorder();
	        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	        
	        try 
	        {
	            mRecorder.prepare();
	        } 
	        catch (IOException e) 
	        {
	            Log.d(TAG, "prepare() failed");
	        }
	    }

	    private void stopRecording() 
	    {
	        // Stops and releases the recorder, then clears the field.
	        mRecorder.stop();
	        
	        mRecorder.release();
	        mRecorder = null;
	    }

	    
	   
	   
	    @Override
	    public void onPause() 
	    {
	        super.onPause();
	        // Releases both media objects when the activity leaves the foreground. The noise loop
	        // tests mRecorder for null, so it skips its body once this has run.
	        if (mRecorder != null) 
	        {
	            mRecorder.release();
	            mRecorder = null;
	        }

	        if (mPlayer != null) 
	        {
	            mPlayer.release();
	            mPlayer = null;
	        }
	    }
	    
	    
	    class RecorderInfoListener implements MediaRecorder.OnInfoListener  
	    {
		    	 
		      	/**
		      	 * Logs each recorder info event's code and extra value.
		      	 */
		      	public void onInfo(MediaRecorder mr, int what, int extra) 
		      	{
		      		Log.d("TAG", "Video Info: " + what + ", " + extra);
		      	}
	 
	      	
	      	}
	    
	    /**
	     * Appends a newline and the content to snore.log in external storage. If the file does not
	     * exist, it first writes a "Logger" header through CalsaNixFileUtil. Any exception is
	     * printed and swallowed.
	     */
	    public static void fileLogger(String content)
	    {
	    	
	    	try
	    	{
	    	String filename = "snore.log";
	    	String readPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/" ;
	    	File fileOut = new File (readPath + filename);
	    
	    	if(fileOut.exists())
	    	{
	    		RandomAccessFile raf = new RandomAccessFile(fileOut,
				     "rw");

	    		// readChar throws EOFException when the file holds fewer than two bytes. The catch
	    		// then skips the append.
	    		raf.readChar();
	    		// Seeking to the file's length makes the writes append rather than overwrite.
	    		raf.seek(fileOut.length());
	    		raf.write("\n".getBytes());
	    		raf.write(content.getBytes());
	    		raf.close();
	    	}
	    	else
	    	{
	    		StringBuffer buf = new StringBuffer();
	        	buf.append("Logger "+ "\n" );
	    		CalsaNixFileUtil.writeToFile(buf, filename,readPath);
	    		
	    		RandomAccessFile raf = new RandomAccessFile(fileOut,
				     "rw");

			    raf.readChar();
				raf.seek(fileOut.length());
	    		raf.write("\n".getBytes());
	    		raf.write(content.getBytes());
				raf.close();
	    		
	    		
	    	}
	    	
	    	}catch(Exception e){e.printStackTrace();}
	    }
	   
	    
}
