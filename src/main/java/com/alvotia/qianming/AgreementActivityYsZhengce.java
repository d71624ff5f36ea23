/*
 * Shows the activity_agreement_zhengce layout and forces its close button visible; a tap finishes
 * this activity so the user lands back on the previous screen of the task.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AgreementActivityYsZhengce extends Activity {

	private Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_zhengce);

		closeButton = findViewById(R.id.btnViewSuggestionExit);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivityYsZhengce.this.finish();
			}
		});
	}

}
