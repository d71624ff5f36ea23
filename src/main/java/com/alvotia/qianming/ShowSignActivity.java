/*
 * Shows the user's saved name as a signature drawn in one of seven asset fonts, lets them recolor
 * the characters and step through background drawables, and saves or shares the composed view as a
 * PNG. onCreate reads the name, type, color and background from the "user_info_xz" preferences,
 * fills up to four character views, starts a fade-in and a timer that hides the splash view, and
 * then wires the buttons. Save and share both go through requestStorageAction, which either asks
 * for the write-storage permission (resuming in onRequestPermissionsResult by request code) or
 * calls saveSignImage directly. Ad requests are interleaved: a static counter picks an ad kind
 * each time the screen is created, and color or background taps have a three-in-ten chance of
 * loading a full-screen ad.
 */
package com.alvotia.qianming;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for both the interstitial and the banner SDK objects, so the
 * shared callbacks such as onADReceive fire for either kind of ad.
 */
public class ShowSignActivity extends Activity
		implements UnifiedInterstitialADListener, UnifiedBannerADListener {

	/**
	 * Read from "type_NewId" with default 1; values 1 to 7 pick a font, 2 and 5 use three font
	 * files, 2 draws into the art views, and 6 is flipped.
	 */
	private int signType;
	SharedPreferences prefs;

	private LinearLayout signLayout;
	private ImageView logoView;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate overwrites it and
	 * onDestroy clears it only while it is still that screen's own view.
	 */
	private static View splashLayout;
	/**
	 * Static and replaced in each onCreate, since a cancelled Timer cannot schedule again.
	 */
	private static Timer timer = new Timer();
	private TimerTask splashTask;
	private String userName = "";
	private String bufferText = "";
	private String fontPath = "";
	/**
	 * For types 2 and 5 the first character uses part one, the last uses part three and any middle
	 * ones use part two; a two-character name therefore gets parts one and three.
	 */
	private String fontPathPartOne = "";
	private String fontPathPartTwo = "";
	private String fontPathPartThree = "";
	private TextView titleView;
	private TextView charView1;
	private TextView charView2;
	private TextView charView3;
	private TextView charView4;
	private TextView artCharSpacedView;
	private TextView artCharView1;
	private TextView artCharView2;
	private TextView artCharView3;
	private TextView artCharView4;
	private ImageView backgroundView;
	private RelativeLayout signContainer;

	private ViewGroup fadeContainer;

	/**
	 * The view captured by saveSignImage; it is set to fadeContainer, so the saved image holds
	 * whatever that container draws.
	 */
	private View signCanvas;
	private TextView signTitleView;
	private Button homeButton;
	private Button changeColorButton;
	private Button changeBackgroundButton;
	/**
	 * Set only by the pre-Android-10 branch of saveSignImage; the save dialog reads null as
	 * meaning the image went through the media store.
	 */
	private String savedFilePath = null;

	private String saveDirectory;

	private String needPoint = "";
	private String needMoney = "";
	private String showPointNow = "";

	/**
	 * Captures signCanvas from its drawing cache and writes it as a lossless PNG, returning a
	 * content Uri or null on failure. Mode 0 is a user save that ends in a dialog; any other mode
	 * is a silent copy for sharing.
	 */
	private Uri saveSignImage(int mode) {
		Bitmap bitmap = Bitmap.createBitmap(signCanvas.getWidth(), signCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		signCanvas.setDrawingCacheEnabled(true);
		bitmap = signCanvas.getDrawingCache();
		// The folder name only affects the pre-Android-10 path; on newer versions both modes write
		// to DCIM/Camera.
		String folderName = "123yishu";
		if (mode != 0) {
			folderName = "tmpimg";
		}
		Uri uri = null;
		// 图片名称用时间戳，Android 10及以上返回媒体库的uri，其它版本返回的是文件的uri
		String imageName = String.valueOf(System.currentTimeMillis());
		// 做分区判断处理
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// The name is the current time in milliseconds plus the extension, e.g.
			// "1234567890123.png", so two saves within the same millisecond would share a name.
			imageName = imageName + ".png";
			try {
				// 设置保存参数到ContentValues中
				ContentValues contentValues = new ContentValues();
				// 设置描述、文件名、类型和标题
				contentValues.put(MediaStore.Images.Media.DESCRIPTION, "艺术签名图片");
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
				contentValues.put(MediaStore.MediaColumns.TITLE, imageName);
				// 不同版本存储路径方式也不一样
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// Inside the outer Android 10 branch this test always holds, so RELATIVE_PATH
					// is the value that gets stored.
					contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
				} else {
					contentValues.put(MediaStore.Images.Media.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
				}
				ContentResolver resolver = this.getContentResolver();
				// 在媒体库中创建图片记录
				uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				// 写入图片数据
				if (uri != null) {
					// The row is created first and then filled through the resolver stream; when
					// no stream can be opened, uri is cleared so the caller sees a failure.
					OutputStream outputStream = resolver.openOutputStream(uri);
					if (outputStream != null) {
						// 以PNG格式写入图片
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					} else {
						uri = null;
					}
				}
			} catch (Exception e) {
				// 保存异常
				e.printStackTrace();
				// Any exception returns null before the dialog, and the caller reports the failure.
				return null;
			}
		} else {
			// 其它版本分区保存模式
			saveDirectory = getSaveDirectory() + "/" + folderName;
			// For example the Pictures directory plus "/tmpimg/1234567890123.png" for a share
			// copy.
			savedFilePath = saveDirectory + "/" + imageName + ".png";
			try {
				File fileDir = new File(saveDirectory);
				File file = new File(savedFilePath);
				// The folders are made first because createNewFile and FileOutputStream fail when
				// the parent directory is missing.
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG,100, fos);
				fos.flush();
				fos.close();
				if (file.exists() && file.isFile()) {
					// The authority must match the FileProvider declared for the app; viewImage
					// uses the same string to reopen the file.
					uri = FileProvider.getUriForFile(ShowSignActivity.this, "com.alvotia.qianming.fileproviderxingxing", file);
				}
			} catch (Exception e) {
				// 保存异常
				e.printStackTrace();
				return null;
			}
		}

		// Only a user save reports back; the share path relies on the returned Uri alone.
		if (mode == 0) {
			AlertDialog.Builder dialogBuilder = null;
			// A null path means the media-store route was taken and there is no file to open, so
			// only an acknowledgement is offered; otherwise the dialog can open the saved file.
			if (savedFilePath == null) {
				dialogBuilder = new AlertDialog.Builder(ShowSignActivity.this).setTitle("提示").setMessage("已成功保存到手机相册!").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});
			} else {
				dialogBuilder = new AlertDialog.Builder(ShowSignActivity.this).setTitle("提示").setMessage("已成功保存到存储卡/123yishu/, 是否立即查看?").setPositiveButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						viewImage(savedFilePath);
					}
				}).setNegativeButton("取消", null);
			}

			dialogBuilder.show();
		}
		return uri;
	}

	/**
	 * With bContinue false this only reapplies the saved background; with true it advances one
	 * step and stores the new id first.
	 */
	private void cycleBackground(boolean bContinue) {
		int resourceId = R.drawable.sign_bg_01;
		// The background id is kept as a decimal string. Advancing adds one and wraps from the
		// named upper id back to the default, so the ids in that span are taken to be consecutive
		// drawables (res/values/public.xml keeps them so). An id saved outside the span, as by a
		// build with other ids, falls back to the default.
		resourceId = Integer.parseInt(prefs.getString("bgRecId", Integer.toString(resourceId)));
		if (resourceId < R.drawable.sign_bg_01 || resourceId > R.drawable.sign_bg_73) {
			resourceId = R.drawable.sign_bg_01;
		}
		if (bContinue) {
			// From the last id the sequence wraps back to the first, so repeated taps run 01, 02,
			// …, 73, 01.
			if (resourceId == R.drawable.sign_bg_01) {
				resourceId = R.drawable.sign_bg_02;
			} else if (resourceId == R.drawable.sign_bg_73) {
				resourceId = R.drawable.sign_bg_01;
			} else {
				resourceId = resourceId + 1;
			}
			// commit writes synchronously, so the new id is stored before the view changes.
			prefs.edit().putString("bgRecId", "" + resourceId).commit();
		}
		backgroundView.setBackgroundResource(resourceId);
	}

	/**
	 * The color is stored as the decimal text of the packed ARGB int, so opaque colors are
	 * negative: the default Color.rgb(255, 0, 0) is 0xFFFF0000, saved as "-65536", and parseInt
	 * reads the sign back.
	 */
	private void changeTextColor(boolean bContinue) {
		String savedColor = "" + Color.rgb(255, 0, 0);
		savedColor = prefs.getString("textColor", savedColor);
		int textColor = Integer.parseInt(savedColor);
		if (bContinue) {
			Random rand = new Random();
			// Each channel is drawn from 0 to 255 inclusive, and alpha is always 255.
			textColor = Color.rgb(rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
			prefs.edit().putString("textColor", "" + textColor).apply();
		}
		// All nine views get the color, whichever set the current type fills, so switching types
		// keeps a single color.
		charView1.setTextColor(textColor);
		charView2.setTextColor(textColor);
		charView3.setTextColor(textColor);
		charView4.setTextColor(textColor);
		artCharSpacedView.setTextColor(textColor);
		artCharView1.setTextColor(textColor);
		artCharView2.setTextColor(textColor);
		artCharView3.setTextColor(textColor);
		artCharView4.setTextColor(textColor);
	}

	/**
	 * Uses the public Pictures directory, creating it if absent, when external storage is mounted,
	 * and otherwise the app's own external files directory.
	 */
	private String getSaveDirectory() {
		File filesDir = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			filesDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			if (!filesDir.exists()) {

				filesDir.mkdirs();
			}
		} else {

			filesDir = this.getExternalFilesDir(null);

		}
		return filesDir.toString();

	}

	/**
	 * Saves a silent copy (mode 1) and hands its Uri to the share chooser; a null Uri ends in a
	 * failure dialog instead.
	 */
	private void shareSign() {
		Uri uri = saveSignImage(1);
		if (uri != null) {
			sendShareIntent("我刚刚设计的艺术签名, 还不错吧, 嘿嘿... 快来免费获取艺术签名吧 http://www.artsign.example/", uri);
		} else {
			new AlertDialog.Builder(ShowSignActivity.this)
					.setTitle("提示").setMessage("由于无法保存图片, 分享失败...")
					.setPositiveButton("确定", null).show();
		}
	}

	/**
	 * A message with what == 1 hides the splash view and cancels the timer, so only the first
	 * tick, 3500 ms after onCreate, has any effect.
	 */
	private static Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				splashLayout.setVisibility(View.GONE);
				timer.cancel();
			}
			super.handleMessage(msg);
		}
	};

	private TTAdNative.FullScreenVideoAdListener fullScreenLoadListener;
	private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenInteractionListener;
	/**
	 * A load error falls back to an interstitial request; a loaded ad is stored and shown at once,
	 * while a cached ad is only stored. The interaction callbacks do nothing.
	 */
	private void initAdListeners() {
		fullScreenLoadListener = new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int i, String s) {
				showInterstitialAd();
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				fullScreenVideoAd = ad;
				showFullScreenAd();
			}

			@Override
			public void onFullScreenVideoCached() {

			}

			@Override
			public void onFullScreenVideoCached(final TTFullScreenVideoAd ad) {
				fullScreenVideoAd = ad;
			}
		};

		fullScreenInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
			@Override
			public void onAdShow() {
			}

			@Override
			public void onAdVideoBarClick() {
			}

			@Override
			public void onAdClose() {
			}

			@Override
			public void onVideoComplete() {
			}

			@Override
			public void onSkippedVideo() {
			}
		};
	}

	private TTFullScreenVideoAd fullScreenVideoAd;

	/**
	 * Builds a vertical slot and rebuilds both listeners on every call; the result arrives
	 * asynchronously in fullScreenLoadListener.
	 */
	private void loadFullScreenAd() {
		// 配置广告参数项
		AdSlot adslot = new AdSlot.Builder()
				.setCodeId("YOUR_PANGLE_CODE_ID").setOrientation(TTAdConstant.VERTICAL).build();

		TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);

		// 加载完成后在onFullScreenVideoAdLoad回调中调用showFullScreenAd()进行显示
		initAdListeners();
		adNative.loadFullScreenVideoAd(adslot, fullScreenLoadListener);
	}

	/**
	 * 查看本地图片文件
	 *
	 * @param imagePath
	 */
	private void viewImage(String imagePath) {

		Intent viewIntent = new Intent();
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.setAction(Intent.ACTION_VIEW);
		File file = new File(imagePath);
		Uri uri = FileProvider.getUriForFile(ShowSignActivity.this, "com.alvotia.qianming.fileproviderxingxing", file);
		viewIntent.setDataAndType(uri, "image/*");
		startActivity(viewIntent);
	}

	UnifiedBannerView bannerView;
	ViewGroup bannerContainer;
	/**
	 * Does nothing until the load callback has stored an ad.
	 */
	private void showFullScreenAd() {
		if (fullScreenVideoAd == null) {
			return;
		}
		fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenInteractionListener);
		fullScreenVideoAd.showFullScreenVideoAd(ShowSignActivity.this);
	}

	private UnifiedInterstitialAD interstitialAd;

	/**
	 * Skipped entirely when StartupFlags.adsEnabled is false. The interstitial is created once and
	 * reused, and loadAD only requests it; showing happens in onADReceive.
	 */
	public void showInterstitialAd() {
		if (!StartupFlags.adsEnabled) {
			return;
		}
		if (interstitialAd == null) {
			interstitialAd = new UnifiedInterstitialAD(ShowSignActivity.this, "YOUR_GDT_INTERSTITIAL_ID", this);
		}
		interstitialAd.loadAD();
	}

	/**
	 * Gated on StartupFlags.splashEnabled, so full-screen ads follow that flag rather than
	 * adsEnabled.
	 */
	public void maybeLoadFullScreenAd() {
		if (!StartupFlags.splashEnabled) {
			return;
		}
		loadFullScreenAd();
	}

	/**
	 * Destroys any earlier banner and empties the container before adding a new one, so repeated
	 * calls keep a single banner, rotating every 30 seconds.
	 */
	public void showBannerAd() {
		bannerContainer = this.findViewById(R.id.bannerContainer);
		if (this.bannerView != null) {
			this.bannerView.destroy();
		}

		this.bannerView = new UnifiedBannerView(this, "YOUR_GDT_BANNER_ID", this);
		// 设置广告轮播时的播放间隔
		this.bannerView.setRefresh(30);
		/* 发起广告请求 */
		bannerContainer.removeAllViews();
		bannerContainer.addView(bannerView);
		bannerView.loadAD();
	}

		@Override
		public void onADClicked() {

		}

		@Override
		public void onADClosed() {

		}

		@Override
		public void onADExposure() {

		}

		@Override
		public void onADLeftApplication() {

		}

		/**
		 * This callback serves both listeners, so the guard shows the interstitial only once it
		 * exists and reports itself valid.
		 */
		@Override
		public void onADReceive() {
			if (interstitialAd != null && interstitialAd.isValid()) {
				interstitialAd.show();
			}
		}

		@Override
		public void onADOpened() {

		}

		@Override
		public void onNoAD(AdError adError) {

		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_show);
		splashLayout = findViewById(R.id.splashLayout);
		logoView = findViewById(R.id.logoView);
		Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rss_art_sign_logo_flash);
		logoView.startAnimation(loadAnimation);

		homeButton = findViewById(R.id.homeButton);
		signLayout = findViewById(R.id.signLayout);
		signContainer = findViewById(R.id.signContainer);
		titleView = findViewById(R.id.titleView);
		charView1 = findViewById(R.id.charView1);
		charView2 = findViewById(R.id.charView2);
		charView3 = findViewById(R.id.charView3);
		charView4 = findViewById(R.id.charView4);
		artCharSpacedView = findViewById(R.id.artCharSpacedView);
		artCharView1 = findViewById(R.id.artCharView1);
		artCharView2 = findViewById(R.id.artCharView2);
		artCharView3 = findViewById(R.id.artCharView3);
		artCharView4 = findViewById(R.id.artCharView4);
		backgroundView = findViewById(R.id.backgroundView);
		fadeContainer = findViewById(R.id.fadeContainer);
		signCanvas = fadeContainer;
		signTitleView = findViewById(R.id.signTitleView);
		changeColorButton = findViewById(R.id.changeColorButton);
		changeBackgroundButton = findViewById(R.id.changeBackgroundButton);

		prefs = getSharedPreferences("user_info_xz", MODE_PRIVATE);
		userName = prefs.getString("username","");
		needPoint = prefs.getString("MyIsNeedPoint", "");
		needMoney = prefs.getString("MyIsNeedMoney", "");
		showPointNow = prefs.getString("IsShowPointNow", "");

		Button buttonSuggest = findViewById(R.id.buttonSuggest);
		buttonSuggest.setVisibility(View.VISIBLE);
		buttonSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShowSignActivity.this, FeedbackActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Any value outside 1 to 7 leaves fontPath and signTypeName empty.
		signType = prefs.getInt("type_NewId", 1);

		String signTypeName = "";
		switch (signType) {
			case 1:
				fontPath = "fonts/type001.ttf";
				signTypeName = "飘逸签";
				break;
			case 2:
				fontPathPartOne = "fonts/type002_001.dat.ttf";
				fontPathPartTwo = "fonts/type002_002.dat.ttf";
				fontPathPartThree = "fonts/type002_003.dat.ttf";
				signTypeName = "艺术签";
				break;
			case 3:
				fontPath = "fonts/type003.ttf";
				signTypeName = "商务签";
				break;
			case 4:
				fontPath = "fonts/type004.ttf";
				signTypeName = "花体签";
				break;
			case 5:
				fontPathPartOne = "fonts/type005_001.dat.ttf";
				fontPathPartTwo = "fonts/type005_002.dat.ttf";
				fontPathPartThree = "fonts/type005_003.dat.ttf";
				signTypeName = "连笔签";
				break;
			case 6:
				fontPath = "fonts/type006_2.ttf";
				signTypeName = "反体签";
				break;
			case 7:
				fontPath = "fonts/type007.ttf";
				signTypeName = "漫体签";
				break;
		}
		signTitleView.setText(userName + ":" + signTypeName);

		// Only the first four UTF-16 characters of the name are drawn, one per view; a longer name
		// is cut off and an empty one draws nothing.
		int nameLength = userName.length();
		if (nameLength >= 1) {
			String signChar = TextUtils.substring(userName, 0, 1);
			// Types 2 and 5 switch to the first font part here; types 2 to 5 all enlarge the plain
			// views to 80 sp.
			if (signType == 2 || signType == 5) {
				fontPath = fontPathPartOne;
				charView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
			}
			if (signType == 3 || signType == 4) {
				charView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
				charView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
			}
			// Type 2 draws into the art views instead, with the first character repeated in a
			// spaced view padded by five spaces; names of four or more characters get 30-pixel
			// side padding.
			if (signType == 2) {
				if (nameLength >= 4) {
					signContainer.setPadding(30, 0,30, 0);
				}

				artCharSpacedView.setText(signChar + "     ");
				artCharView1.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				artCharSpacedView.setTypeface(fontFace);
				artCharView1.setTypeface(fontFace);
			} else {
				charView1.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				charView1.setTypeface(fontFace);
			}
		}
		if (nameLength >= 2) {
			String signChar = TextUtils.substring(userName, 1, 2);
			if (signType == 2 || signType == 5) {
				// A second character is a middle one only when a third follows; for a
				// two-character name it is the last and takes part three.
				if (nameLength >= 3) {
					fontPath = fontPathPartTwo;
				} else {
					fontPath = fontPathPartThree;
				}
			}
			if (signType == 2) {
				artCharView2.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				artCharView2.setTypeface(fontFace);
			} else {
				charView2.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				charView2.setTypeface(fontFace);
			}
		}
		if (nameLength >= 3) {
			String signChar = TextUtils.substring(userName, 2, 3);
			if (signType == 2 || signType == 5) {
				if (nameLength >= 4) {
					fontPath = fontPathPartTwo;
				} else {
					fontPath = fontPathPartThree;
				}
			}
			if (signType == 2) {
				artCharView3.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				artCharView3.setTypeface(fontFace);
			} else {
				charView3.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				charView3.setTypeface(fontFace);
			}
		}
		// The fourth character is always the last shown, so types 2 and 5 always give it part
		// three.
		if (nameLength >= 4) {
			String signChar = TextUtils.substring(userName, 3, 4);
			if (signType == 2 || signType == 5) {
				fontPath = fontPathPartThree;
			}
			if (signType == 2) {
				artCharView4.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				artCharView4.setTypeface(fontFace);
			} else {
				charView4.setText(signChar);
				Typeface fontFace = Typeface.createFromAsset(getAssets(), fontPath);
				charView4.setTypeface(fontFace);
			}
		}

		// Passing false reapplies the saved color and background without changing or storing them.
		changeTextColor(false);
		cycleBackground(false);
		// 渐入
		//实现0到1渐变
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(5000);
		fadeContainer.setAnimation(fadeIn);
		//开始动画
		fadeIn.startNow();

		// Type 6 is shown flipped; a zero duration with fillAfter keeps the layout held in the
		// animation's end state.
		if (signType == 6) {
			float centerX = signLayout.getWidth() / 2.0f;
			float centerY = signLayout.getHeight() / 2.0f;
			Flip3DAnimation rotation = new Flip3DAnimation(180, 180, centerX, centerY, 0, true);
			rotation.setDuration(0);//持续时间
			rotation.setFillAfter(true);
			signLayout.startAnimation(rotation);
		}
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShowSignActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		// The timer from class load or an earlier screen is cancelled: this screen's splash takes
		// the static view over.
		timer.cancel();
		// The first run comes after 3500 ms, then every 10 s until the handler cancels the timer.
		timer = new Timer();
		splashTask = new SplashTimerTask();
		timer.schedule(splashTask, 3500, 10000);

		changeColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTextColor(true);
				if (signType == 6) {
					float centerX = signLayout.getWidth() / 2.0f;
					float centerY = signLayout.getHeight() / 2.0f;
					Flip3DAnimation rotation = new Flip3DAnimation(180, 180, centerX, centerY, 0, true);
					rotation.setDuration(0);//持续时间
					rotation.setFillAfter(true);
					signLayout.startAnimation(rotation);
				}

				Random rand = new Random();
				// nextInt(10) + 1 ranges over 1 to 10, so the 1 to 3 test gives a 30% chance.
				int nextValue = rand.nextInt(10) + 1;
				if (nextValue >= 1 && nextValue <= 3) {
					maybeLoadFullScreenAd();
				}
			}
		});
		changeBackgroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cycleBackground(true);

				Random rand = new Random();
				int nextValue = rand.nextInt(10) + 1;
				if (nextValue >= 1 && nextValue <= 3) {
					maybeLoadFullScreenAd();
				}
			}
		});
		Button buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The explanation dialog appears until the user taps its positive button once;
				// after that the flag is stored and taps go straight to the permission check.
				if (prefs.getBoolean("hasTip_STORAGE", false) == true) {
					requestStorageAction(1);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ShowSignActivity.this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("提醒");
					dialog.setMessage("为了分享签名,需要存储权限以保存签名图片并分享");
					dialog.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("hasTip_STORAGE", true).apply();
							requestStorageAction(1);
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.create().show();
				}
			}
		});
		Button buttonSave = findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (prefs.getBoolean("hasTip_STORAGE", false) == true) {
					requestStorageAction(0);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ShowSignActivity.this);
					dialog.setIcon(android.R.drawable.ic_dialog_alert);
					dialog.setTitle("提醒");
					dialog.setMessage("为了保存签名,需要存储权限以保存签名图片");
					dialog.setPositiveButton("获取权限", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putBoolean("hasTip_STORAGE", true).apply();
							requestStorageAction(0);
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.create().show();
				}
			}
		});

		// 广告率控制
		adCycleCounter++;
		if (adCycleCounter >= 5) {
			adCycleCounter = 1;
		}
		if (adCycleCounter == 1 || adCycleCounter == 3) {
		} else if (adCycleCounter == 2) {
			maybeLoadFullScreenAd();
		} else if (adCycleCounter == 4) {
			showInterstitialAd();
		}
		// A banner is requested on every creation, whatever the counter says.
		showBannerAd();
	}

	class SplashTimerTask extends TimerTask {
		@Override
		public void run() {
			// The task runs on the timer's own thread, so the view change is handed to
			// splashHandler as a message.
			Message message = new Message();
			message.what = 1;
			splashHandler.sendMessage(message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "返回");
		menu.add(0, 1, 0, "退出");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back brings MainActivity forward with REORDER_TO_FRONT and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(ShowSignActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(ShowSignActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			return true;
		case 1:
			// Item 1 only finishes this screen, with no navigation.
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each ad object is released only if it was created, so screens that never loaded one skip
		// it.
		if (null != fullScreenVideoAd && null != fullScreenVideoAd.getMediationManager()) {
			fullScreenVideoAd.getMediationManager().destroy();
		}
		if (this.bannerView != null) {
			this.bannerView.destroy();
		}
		if (this.interstitialAd != null) {
			this.interstitialAd.destroy();
		}
		// The splash view and its timer are let go with the screen that holds them; a newer
		// screen's stay.
		if (splashLayout == findViewById(R.id.splashLayout)) {
			timer.cancel();
			// Drops a hide message already queued, which would otherwise reach the static view
			// after it is cleared.
			splashHandler.removeMessages(1);
			splashLayout = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRenderFail() {

	}

	@Override
	public void onRenderSuccess() {

	}

	static public int adCycleCounter = 0;
	static public boolean adPending = false;

	@Override
	public void onVideoCached() {

	}

	/**
	 * The positive button opens this app's details page in system settings, so the user can grant
	 * storage there; failures to open it are ignored.
	 */
	public void showPermissionDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ShowSignActivity.this);
		dialog.setTitle("权限不足").setMessage(message)
				.setPositiveButton("设置权限", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 权限请求入口
	 * @param action 0-保存 1-分享 2-练习
	 */
	public void requestStorageAction(int action) {
		// Maps the action to a request code, 0 to 10, 1 to 11 and 2 to 12; any other action gets
		// 0, which onRequestPermissionsResult ignores.
		int requestCode = 0;
		if (action == 0) {
			requestCode = 10;
		} else if (action == 1) {
			requestCode = 11;
		} else if (action == 2) {
			requestCode = 12;
		}

		if (ContextCompat.checkSelfPermission(ShowSignActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			//Android 6.0申请权限
			if (ActivityCompat.shouldShowRequestPermissionRationale(ShowSignActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Once a request has been refused, the user is pointed to the settings page
				// instead of being asked again.
				showPermissionDialog("请允许存储权限，才能保存签名图片!");
			} else {
				ActivityCompat.requestPermissions(ShowSignActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		} else {
			// With the permission already granted the action runs at once; action 2 only logs.
			if (action == 0) {
				Log.e("ShowSignActivity", "---进入保存A");
				if (saveSignImage(0) == null) {
					Toast.makeText(ShowSignActivity.this, "由于无法保存图片, 保存失败...", Toast.LENGTH_SHORT).show();
				}
			} else if (action == 1) {
				Log.e("ShowSignActivity", "---进入分享A");
				shareSign();
			} else if (action == 2) {
				Log.e("ShowSignActivity", "---进入练习A");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// The codes match requestStorageAction; an empty grantResults array, as from an
		// interrupted request, counts as a denial.
		switch (requestCode) {
			case 10: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("ShowSignActivity", "---进入保存B");
					if (saveSignImage(0) == null) {
						Toast.makeText(ShowSignActivity.this, "由于无法保存图片, 保存失败...", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShowSignActivity.this, "请允许存储权限，才能保存图片!",
							Toast.LENGTH_SHORT).show();
					showPermissionDialog("请允许存储权限，才能保存图片!");
				}
				return;
			}
			case 11: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("ShowSignActivity", "---进入分享B");
					shareSign();
				} else {
					Toast.makeText(ShowSignActivity.this, "请允许存储权限，才能分享图片!",
							Toast.LENGTH_SHORT).show();
					showPermissionDialog("请允许存储权限，才能分享图片!");
				}
				return;
			}
			case 12: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("ShowSignActivity", "---进入练习B");
				} else {
					Toast.makeText(ShowSignActivity.this, "请允许存储权限，才能练习签名!",
							Toast.LENGTH_SHORT).show();
					showPermissionDialog("请允许存储权限，才能保存签名与练习签名!");
				}
				return;
			}
		}
	}

	public void sendShareIntent(String text, Uri uri) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (uri == null) {
			sendIntent.setType("text/plain");
		} else {
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享艺术签名");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(sendIntent, "分享到"));
	}
}
