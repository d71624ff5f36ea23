/*
 * Shows the activity_agreement_xieyi layout with its close button made visible; tapping that
 * button finishes this activity and returns to the screen below it in the back stack.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AgreementActivityFwXieyi extends Activity {

	private Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_xieyi);

		closeButton = findViewById(R.id.btnViewSuggestionExit);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AgreementActivityFwXieyi.this.finish();
			}
		});
	}

}
