/*
 * Shows the serial number held in the shared application object as four dash-joined groups of four
 * characters, on a screen without a title bar whose back button closes it.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class SerialNumberActivity extends Activity{
	
	
	private BaseApplication application;

	private TextView sn_code;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.serialnumber);
		
		application = (BaseApplication) getApplication();
		sn_code = (TextView)findViewById(R.id.sn_code);
		try {
			// Show the serial number in groups of four, e.g. XXXX-XXXX-XXXX-XXXX
			StringBuffer addString = new StringBuffer();
			// substring throws if serialNumber is null or shorter than 16 characters, and the
			// catch then leaves sn_code unchanged. Characters past the sixteenth are never shown.
			addString.append(application.serialNumber.substring(0, 4));
			addString.append("-");
			addString.append(application.serialNumber.substring(4, 8));
			addString.append("-");
			addString.append(application.serialNumber.substring(8, 12));
			addString.append("-");
			addString.append(application.serialNumber.substring(12, 16));
			sn_code.setText(addString.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
