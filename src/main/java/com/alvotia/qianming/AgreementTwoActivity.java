/*
 * Shows the about screen, where two buttons each open one agreement screen on top of it. The close
 * button and the back key both go through backToMain, which starts MainActivity and then finishes
 * this screen.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * About screen: the two agreements again, as the start page links them. MainActivity finishes
 * itself before opening this screen, so every way out starts MainActivity again.
 */
public class AgreementTwoActivity extends Activity {

	@Override
	public void onBackPressed() {
		backToMain();
	}

	/**
	 * Starts MainActivity before finishing, so leaving never ends on an empty task. The agreement
	 * buttons start their screens without calling finish, so closing an agreement screen lands
	 * back here rather than at home.
	 */
	private void backToMain() {
		Intent intent = new Intent();
		intent.setClass(AgreementTwoActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_two);

		findViewById(R.id.button_yhxy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AgreementTwoActivity.this, AgreementActivityFwXieyi.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.button_yszc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AgreementTwoActivity.this, AgreementActivityYsZhengce.class);
				startActivity(intent);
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
