/*
 * Keeps a switch in step with the Is_Gexinghua_Tuijian flag in the user_info_xz preferences. The
 * flag is read once when the screen is created and written on every toggle. The close button and
 * the back key both leave through backToMain.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Personalised-recommendation setting for the ads, on until the user turns it off. MainActivity
 * finishes itself before opening this screen, so every way out starts MainActivity again.
 */
public class GexinghuaActivity extends Activity {

	@Override
	public void onBackPressed() {
		backToMain();
	}

	private void backToMain() {
		Intent intent = new Intent();
		intent.setClass(GexinghuaActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gexinghua);

		// A missing key reads as true, so on a fresh install the switch starts checked until the
		// first toggle stores false.
		final SharedPreferences prefs = getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
		Switch switchGexinghua = findViewById(R.id.switchGexinghua);
		switchGexinghua.setChecked(prefs.getBoolean("Is_Gexinghua_Tuijian", true));
		switchGexinghua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply() writes to disk in the background but updates the in-memory preferences
				// at once, so a screen reopened straight away already reads the new value.
				prefs.edit().putBoolean("Is_Gexinghua_Tuijian", isChecked).apply();
			}
		});

		Button closeButton = findViewById(R.id.btnViewSuggestionExit);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMain();
			}
		});
	}

}
