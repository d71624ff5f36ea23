/*
 * Collects a contact string and a feedback message, checks their lengths and, when both pass,
 * shows a confirmation toast. Every way out (back, the exit button or a successful submit) starts
 * a new MainActivity and finishes this one, because MainActivity finishes itself when it opens
 * this screen.
 */
package com.alvotia.qianming;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

	/**
	 * Back recreates MainActivity instead of leaving the task, since the MainActivity that opened
	 * this screen was already finished.
	 */
	@Override

	public void onBackPressed() {

		// 在这里告诉系统，这个back是什么事件

		Intent intent = new Intent();

		intent.setClass(FeedbackActivity.this, MainActivity.class);

		startActivity(intent);

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 状态栏和导航栏设为黑色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
			// version check around them.
			Window window = FeedbackActivity.this.getWindow();
			window.setStatusBarColor(Color.BLACK);

			window.setNavigationBarColor(Color.BLACK);
		}
		setContentView(R.layout.activity_feedback);

		Button btnViewSuggestionExit = findViewById(R.id.btnViewSuggestionExit);
		btnViewSuggestionExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FeedbackActivity.this, MainActivity.class);
				startActivity(intent);
				FeedbackActivity.this.finish();
			}
		});

		Button btnViewSuggestionSubmit = findViewById(R.id.btnViewSuggestion);
		btnViewSuggestionSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Lengths count chars, and the checks stop at the first failure. A contact of
					// 7 characters such as 1234567 is rejected, and a message needs at least 10
					// characters.
					EditText txtViewSuggestionPhone = findViewById(R.id.txtViewSuggestionPhone);
					EditText txtViewSuggestionMsg = findViewById(R.id.txtViewSuggestionMsg);

					// ###################检验填写信息#######################
					if (txtViewSuggestionPhone.length() < 8) {
						Toast.makeText(FeedbackActivity.this, "联系方式不完整！", Toast.LENGTH_SHORT).show();
						return;
					}

					if (txtViewSuggestionMsg.length() < 10) {
						Toast.makeText(FeedbackActivity.this, "反馈内容至少10个字以上！", Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(FeedbackActivity.this, "已提交成功，我们会尽快与您联系！", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClass(FeedbackActivity.this, MainActivity.class);
					startActivity(intent);
					FeedbackActivity.this.finish();
				} catch (Exception e) {
				}
			}
		});

	}
}
