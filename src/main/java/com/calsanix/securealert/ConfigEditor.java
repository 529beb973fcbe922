/*
 * Lets the user view and change alert settings kept in the private "soloPrefs" preferences file.
 * onCreate reads six string values, logs them, and loads each into its widget: the sensitivity
 * bar, two sound spinners, the vibrate checkbox and two number fields. The save button calls
 * saveuserpref, which reads the widgets back and writes all six values under the same keys, then
 * opens SecureAlertActivity and closes this screen. Every setting, numbers and flags included, is
 * stored as a string.
 */
package com.calsanix.securealert;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * The widget fields are bound in onCreate and read in saveuserpref, so saveuserpref needs onCreate
 * to have run first.
 */
public class ConfigEditor extends Activity {
	private static final String TAG = "ConfigEditor";
	private Button saveB = null;
	private Spinner pranksoundspinner= null;
	private Spinner alertsoundspinner = null;
	private SeekBar sensativityB = null;
	private EditText phonenumber = null;
	private EditText smsnumber = null;
	private CheckBox vibratechkbox = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref);
		//getUserPref
		SharedPreferences soloPrefs = getSharedPreferences("soloPrefs",MODE_PRIVATE);
		String pranksoundtouseuserpref = soloPrefs.getString("pranksoundtouse","nothing");
		String alertsoundtouseuserpref = soloPrefs.getString("alertsoundtouse","nothing");
		String sensitivityleveluserpref = soloPrefs.getString("sensitivitylevel","nothing");
		String phonenumbertouseuserpref = soloPrefs.getString("phonenumbertouse","nothing");
		String smsnumbertouseuserpref = soloPrefs.getString("smsnumbertouse","nothing");
		String vibratepref = soloPrefs.getString("vibratechkboxuse","nothing");
		String debuguserpref="pranksoundtouseuserpref="+pranksoundtouseuserpref+" \nalertsoundtouseuserpref="+alertsoundtouseuserpref+" \nsensitivityleveluserpref="+sensitivityleveluserpref+"\nphonenumbertouseuserpref="+phonenumbertouseuserpref+"\nsmsnumbertouseuserpref="+smsnumbertouseuserpref+"\nvibratechkboxuse="+vibratepref;
		Log.d(TAG,debuguserpref);
		Toast.makeText(getApplicationContext(), "Saving your configurations" + debuguserpref , Toast.LENGTH_LONG).show();
		
		//sensitivity seekbar
		sensativityB=(SeekBar) findViewById(R.id.sensitivityB);
		// The bar runs from 0 to 10, and the stored level is expected to be a decimal integer
		// string such as "7", which is parsed back into progress 7.
		sensativityB.setMax(10);
		sensativityB.setProgress(Integer.parseInt(sensitivityleveluserpref));
		
		//pranksoundspinner
		pranksoundspinner = (Spinner)findViewById(R.id.pranksound);
		ArrayAdapter pranksoundsAdapter = ArrayAdapter.createFromResource(this,R.array.pranksoundslist,android.R.layout.simple_spinner_item);
		pranksoundsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pranksoundspinner.setAdapter(pranksoundsAdapter);
		// The saved sound is matched by its trimmed text against the entries of the
		// pranksoundslist array, so it must equal one entry exactly for getPosition to return that
		// entry's index.
		int pranksoundsPosition = pranksoundsAdapter.getPosition(pranksoundtouseuserpref.trim());
		Log.d(TAG,"Prank sounds picked = "+pranksoundtouseuserpref+" ="+String.valueOf(pranksoundsPosition));
		pranksoundspinner.setSelection(pranksoundsPosition);
		
		//alertsoundspinner
		alertsoundspinner = (Spinner)findViewById(R.id.alertsound);
		ArrayAdapter alertsoundAdapter = ArrayAdapter.createFromResource(this,R.array.alertsoundslist,android.R.layout.simple_spinner_item);
		alertsoundAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alertsoundspinner.setAdapter(alertsoundAdapter);
		// Same text-based matching as the prank spinner, here against the alertsoundslist entries.
		int alertsoundPosition = alertsoundAdapter.getPosition(alertsoundtouseuserpref.trim());
		Log.d(TAG,"Prank sounds picked = "+alertsoundtouseuserpref+" ="+String.valueOf(alertsoundPosition));
		alertsoundspinner.setSelection(alertsoundPosition);
		
		//if vibrate checkbox is true
		vibratechkbox = (CheckBox)findViewById(R.id.vibrateCheckBox);
		// Only the exact string "false" unchecks the box; "true", the "nothing" default or any
		// other text leaves it checked.
		if(vibratepref.equals("false")){
			vibratechkbox.setChecked(false);
		}else {
			vibratechkbox.setChecked(true);
		}
		//phonenumber
		phonenumber =(EditText) findViewById(R.id.phonenumber);
		phonenumber.setText(phonenumbertouseuserpref);
		
		//smsnumber
		smsnumber =(EditText) findViewById(R.id.smsnumber);
		smsnumber.setText(smsnumbertouseuserpref);
		
		//listen to specific button saveB
		saveB=(Button) findViewById(R.id.saveB);
		saveB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// saveuserpref catches its own exceptions, so the switch to
					// SecureAlertActivity goes ahead whether or not the write succeeded.
					saveuserpref();
					Intent intent = new Intent();
					intent.setClass(ConfigEditor.this, SecureAlertActivity.class);
					startActivity(intent);
					// finish removes this screen from the back stack, so pressing Back in
					// SecureAlertActivity does not return here.
					finish();
				}catch(Exception x){
					x.printStackTrace();
				}
			}
		});
	}

	public void saveuserpref(){
		try{
			//save prefs
			String pranksoundtouse = (String)pranksoundspinner.getSelectedItem();
			String alertsoundtouse =(String)alertsoundspinner.getSelectedItem();
			// Progress becomes its decimal text, for example 7 becomes "7", the form onCreate
			// parses with Integer.parseInt.
			String sensitivitylevel=Integer.toString(sensativityB.getProgress());
			String phonenumbertouse=phonenumber.getText().toString();
			String smsnumbertouse=smsnumber.getText().toString();
			String vibratechkboxuse;
			
			// Saved as the literal "true" or "false", the values onCreate compares against when
			// restoring the checkbox.
			if(vibratechkbox.isChecked()){
				vibratechkboxuse = "true";
			}else {
				vibratechkboxuse = "false";
			}
			
			
			String debug="pranksoundtouse="+pranksoundtouse+" \nalertsoundtouse="+alertsoundtouse+" \nsensitivitylevel="+sensitivitylevel+"\nphonenumbertouse="+phonenumbertouse+"\nsmsnumbertouse="+smsnumbertouse+"\nvibratechkboxuse="+vibratechkboxuse;
			
			SharedPreferences myPrefs = getSharedPreferences("soloPrefs",MODE_PRIVATE);
	        SharedPreferences.Editor prefsEditor = myPrefs.edit();
	        prefsEditor.putString("pranksoundtouse", pranksoundtouse);
	        prefsEditor.putString("alertsoundtouse", alertsoundtouse);
	        prefsEditor.putString("sensitivitylevel", sensitivitylevel);
	        prefsEditor.putString("phonenumbertouse", phonenumbertouse);
	        prefsEditor.putString("smsnumbertouse", smsnumbertouse);
	        prefsEditor.putString("vibratechkboxuse",vibratechkboxuse);
	        // commit writes synchronously, so the values are stored before the click handler
	        // starts the next activity.
	        prefsEditor.commit();
			Log.d(TAG,debug);
			Toast.makeText(getApplicationContext(), "Saving your configurations" + debug , Toast.LENGTH_LONG).show();
			
		}catch(Exception x){
			x.printStackTrace();
		}
	}
}
