package com.dorveto.snow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorveto.snow.utils.Preferences;

/**
 * Makes or changes the passcode. The current passcode is asked for only when one is set.
 */
public class AA extends Activity implements View.OnClickListener {
	private Preferences mPref;
	private EditText edtOldPasscode, edtNewPasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_layout);
		mPref = Preferences.getInstance(this);
		edtOldPasscode = findViewById(R.id.edittext_old_passcode);
		edtNewPasscode = findViewById(R.id.edittext_new_passcode);
		if (mPref.getPassword().equals(""))
			edtOldPasscode.setVisibility(View.GONE);
		findViewById(R.id.btn_save_passcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String newPasscode = edtNewPasscode.getText().toString();
		String message;
		// With no passcode, the hidden field is empty and matches it.
		if (!edtOldPasscode.getText().toString().equals(mPref.getPassword())) {
			message = "Wrong current passcode";
		} else if (newPasscode.equals("")) {
			message = "Enter a new passcode";
		} else {
			mPref.setPassword(newPasscode);
			message = "Passcode saved";
			finish();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
