/*
 * Shows the breach screen that the motion alert opens, with a long toast. Its back button starts
 * SecureAlertActivity again and closes this screen.
 */
package com.calsanix.securealert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class SecureBreach extends Activity 
{
	private static final String TAG = "SecureAlertActivityPro";
	private Button backB = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.securebreach); 
        Log.e(TAG, "Security Breach Alert");
        Toast.makeText(getApplicationContext(),"Security Breach Alert", Toast.LENGTH_LONG).show();
        backB = (Button) findViewById(R.id.securebackB);
        
        if(backB != null)
        	Log.e(TAG, "Security Breach Alert backb was not null");
        else
        	Log.e(TAG, "Security Breach Alert backb is null");
        
        // The button's handler is attached right after the null check, so a layout without
        // securebackB fails here.
        backB.setOnClickListener(new View.OnClickListener()
        {
	        public void onClick(View v) 
	        {
	        	try
	        	{
		    	Log.e(TAG, "Security Breach backb clicked");
	        	Intent intent = new Intent();
	        	intent.setClass(SecureBreach.this, SecureAlertActivity.class);
	        	startActivity(intent);
	        	// Finishing removes this screen from the back stack, so back from the main screen
	        	// does not return here.
	        	finish();
	        	 
	        	}catch(Exception x)
	        	{
	        		Log.e(TAG, x.getMessage());
	        		x.printStackTrace();
	        	}
	    		
            }
	     });
        
    }
    
   
    }
