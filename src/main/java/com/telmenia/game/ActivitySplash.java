/*
 * Gates app entry behind a privacy agreement, a permission request, SDK setup and a splash ad,
 * then routes to the drama home screen or to ActivityTools. onCreate shows the privacy dialog
 * until agreement is stored, after which checkPermissions runs; the permission result leads to
 * initSdk. initSdk waits for an OAID result or a 3500 ms timeout before startSdkInit sets up ads
 * and picks the app model, possibly through a network fetch. Each async completion calls
 * tryEnterApp. It routes only when canEnter, adClosed and adFinished are all set and
 * AppInfo.appModel is non-empty, and it clears canEnter so the route runs once.
 */
package com.telmenia.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qianshao.dxsx.R;

import lib.sdk.auth.AuthManager;
import ad.bridge.AdHelper;
import ad.bridge.DramaItem;
import ad.bridge.DramaManager;
import lib.sdk.util.AppInfo;
import lib.sdk.util.AppUtils;
import lib.sdk.util.DeviceUtils;
import lib.sdk.util.HttpClient;
import lib.sdk.util.Logger;
import lib.sdk.util.PermissionHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 欢迎页面的activity
 */
public class ActivitySplash extends FragmentActivity 
{
	/**
	 * Request code for onActivityResult; permission requests use 100 and are handled in
	 * onRequestPermissionsResult.
	 */
	private final static int REQUEST_CODE = 123;
	/**
	 * Non-null while waiting for the OAID result; whichever of the timeout or the OAID callback
	 * nulls it first is the one that starts init.
	 */
	private Timer timer = null;
	private Dialog privacyDialog;
	private SpannableStringBuilder agreementText;
	/**
	 * Each of these three flags is set by a different callback: the ad close, the splash ad event
	 * and the end of startSdkInit.
	 */
	private boolean adClosed = false;
	private boolean canEnter = false;
	private boolean adFinished = false;
	/**
	 * Static reference set in onCreate and used by routing and by fetchAdParams to start
	 * activities and read package details.
	 */
	private static Activity activity;

	/**
	 * Every occurrence of two bracketed titles in the dialog text becomes an underlined, coloured
	 * link; the first pattern opens serviceUrl and the second opens privacyUrl, both read from app
	 * config.
	 */
	private CharSequence buildPrivacyText(String content)
	{
		String privacyUrl = AppUtils.getConfig(this, "privacyUrl");
		String serviceUrl = AppUtils.getConfig(this, "serviceUrl");

		agreementText = new SpannableStringBuilder(content);

		Pattern pattern = Pattern.compile("\u300A\u7528\u6237\u534F\u8BAE\u300B");//《用户协议》
		Matcher matcher = pattern.matcher(agreementText);
		// setSpan adds styling without changing the text, so the matcher's positions stay valid
		// while the loop goes on.
		while (matcher.find())
		{
			addLink(agreementText, matcher, serviceUrl);
		}

		pattern = Pattern.compile("\u300A\u9690\u79C1\u653F\u7B56\u300B");
		matcher = pattern.matcher(agreementText);
		while (matcher.find())
		{
			addLink(agreementText, matcher, privacyUrl);
		}

		return agreementText;
	}

	//进去先判空，还要标记为已经开始进去了
	private void tryEnterApp()
	{
		Logger.warn("##SplashActivity", "是否可以进入" + canEnter + ";" + adClosed + ":" +  adFinished + ":" +  AppInfo.appModel);
		if (canEnter && adClosed && adFinished && AppInfo.appModel != null && !AppInfo.appModel.isEmpty())
		{
			// Cleared before routing so the later callbacks, which also call tryEnterApp, cannot
			// start a second route.
			canEnter = false;
			// "game" goes through the history and drama loads; any other non-empty model opens
			// ActivityTools and closes the splash.
			if (AppInfo.appModel.equals("game")) openGame();
			else
			{
				Intent intent = new Intent(activity, ActivityTools.class);
				startActivity(intent);
				activity.finish();
			}
		}
	}

	private void startSdkInit()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		initAds();

		// On the first run this records that permissions were asked; checkPermissions reads the
		// same key, so later launches skip the permission prompt.
		String flag = AppUtils.get(this, "kPermissionsRequested", "false");
		if (flag.equals("false"))
		{
			AppInfo.permissionRequested = true;
			AppUtils.put(this, "kPermissionsRequested", "true");
		}

		String appModel = AppUtils.get(this, "k_app_model", "");
		String model = AppUtils.getConfig(this, "model");
		// A stored or configured "game" model is set at once; otherwise fetchAdParams sets it
		// asynchronously, and tryEnterApp keeps waiting until appModel is non-empty.
		if (model.equals("game") || appModel.equals("game"))
			AppInfo.appModel = "game";
		else
			fetchAdParams(model);

		// canEnter becomes true only here, so ad callbacks that arrive earlier cannot enter before
		// the SDKs are set up.
		canEnter = true;
		tryEnterApp();
	}

	private void initSdk()
	{
		timer = new Timer();
		// Fallback: if no OAID result comes within 3500 ms, init starts anyway, on the main thread
		// as the views and SDKs need. It nulls timer first, so a later OAID result starts nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer = null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startSdkInit();
					}
				});
			}
		}, 3500);
		// The params map must contain channel, udidPrex and gameAppId, and channel must parse as
		// an int; otherwise the toString or parseInt calls below throw.
		Map<String, Object> map = AppUtils.getAppParams(this);
		AdHelper.initAppLog(this.getApplication(), map);
		AuthManager.getInstance().init(this.getApplication());
		String channel = map.get("channel").toString();
		String udid = map.get("udidPrex").toString();
		AppInfo.setChannel(Integer.parseInt(channel));
		AppInfo.setUdid(udid);
		EventTracker.appName = map.get("gameAppId").toString();

		// The OAID is always saved; init starts only if the timer is still pending, in which case
		// the timer is cancelled and init runs 1000 ms later on the main thread.
		AdHelper.setOaidListener(new AdHelper.OaidListener() {
			@Override
			public void onResult(int code, String oaid)
			{
				Logger.info("##SplashActivity", "oaid init, code = " + code);
				DeviceUtils.saveOaid(oaid);

				//延迟1秒再进入
				if (timer != null)
				{
					timer.cancel();
					timer = null;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run()
						{
							startSdkInit();
						}
					}, 1000);

				}
			}
		});
	}

	private void checkPermissions()
	{
		String flag = AppUtils.get(this, "kPermissionsRequested", "false");
		// The prompt is only shown on API 23 and above, and only while the first-run flag is
		// unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && flag.equals("false"))
		{
			List<String> permissions = AuthManager.getInstance().getPermissions(this);
			if (permissions.size() > 0)
			{
				showPermissionList(permissions);
				boolean result = PermissionHelper.requestPermissions(this, permissions, 100);
				// A true result means the system dialog is up and onRequestPermissionsResult will
				// call initSdk; otherwise initSdk runs directly.
				if (result) return;
			}
		}

		initSdk();
	}

	private void initAds()
	{
		Logger.info("##SplashActivity", "初始化sdk");
		// Seconds since the epoch, stored once on first run and reused later. It is passed to
		// onActivityCreate as registerTime.
		String regTime = AppUtils.get(this, "RegTime", "");
		if (regTime == null || regTime.isEmpty())
		{
			regTime = (new Date().getTime() / 1000) + "";
			AppUtils.put(this, "RegTime", regTime);
		}
		// Seconds fit in an int, e.g. 1700000000 is below Integer.MAX_VALUE 2147483647.
		int registerTime = Integer.valueOf(regTime);

		AuthManager.getInstance().onCreate(this);
		FrameLayout splashFrame = findViewById(R.id.framelayout_splash_ad);
		AdHelper.setGameListener(new AdHelper.GameCallback() {
			@Override
			public void sendMessage(String message) {

			}

			@Override
			public void onAdEvent(String type, int code, int positionId, int adType, String errorMsg, JSONObject adInfo)
			{
				// Only adType 6, the splash, marks the ad as finished.
				if (adType == 6)
				{
					adFinished = true;
					tryEnterApp();
				}
			}
		});
		// The callback sets adClosed, one of the conditions tryEnterApp waits on.
		AdHelper.onActivityCreate(this, splashFrame, registerTime, new DramaManager.StartCallback() {
			@Override
			public void onStart(int value) {
				adClosed = true;
				tryEnterApp();
			}
		});

		DramaManager.init(this, null);
	}

	/**
	 * appModel first falls back to the model passed in, then becomes "game" if the response
	 * carries a params object. "game" is also stored under k_app_model, so later launches take the
	 * direct branch in startSdkInit and skip this fetch.
	 */
	private void fetchAdParams(String appModel) {
		String url = AppUtils.getConfig(this.getApplication(), "adParamId");
		url = "https://api.service.example/v1/ad_parms/" + url;
		HttpClient.get(url + "?packageName=" + activity.getPackageName() + "&deviceId=" + DeviceUtils.getDeviceId(activity)
				+ "&channel=" + AppUtils.getChannel(activity), new HttpClient.HttpCallback() {
			@Override
			public void onResponse(int code, String content) {
				AppInfo.appModel = appModel;
				// Any non-200 code or an empty body keeps the fallback model; a JSON parse error
				// only logs a warning.
				if(code == 200 && content.length() > 0) {
					Logger.info("##SplashActivity", "成功获取广告参数：" + content);
					try {
						JSONObject obj = new JSONObject(content);
						JSONObject params = obj.optJSONObject("params");
						if (params != null)
						{
							AppInfo.appModel = "game";
							AppUtils.put(activity, "k_app_model", "game");
						}
					} catch (Exception e) {
						Logger.warn("##SplashActivity", "广告参数解析失败" + e.getMessage());
					}
				} else {
					Logger.warn("##SplashActivity", "无法获取到广告参数");
				}
				// Called whether or not the fetch succeeded, since appModel has been set in every
				// path.
				tryEnterApp();
			}
		});
	}

	/**
	 * ActivityHome opens once the drama list request answers, whatever its code.
	 */
	private void openHome(String from){
		DramaManager.requestAllDramas(true, 1, GameManager.limit, true, new DramaManager.DramaListCallback() {
			@Override
			public void onDramas(int code, List<DramaItem> result) {
				// 剧目数据加载好后，打开首页Activity
				Intent intent = new Intent(activity, ActivityHome.class);
				startActivity(intent);
				activity.finish();
			}
		});
	}

	/**
	 * History is loaded first and then the drama list, so both requests have answered before the
	 * home screen opens.
	 */
	private void openGame(){
		DramaManager.requestHistory(true, new DramaManager.DramaListCallback() {
			@Override
			public void onDramas(int code, List<DramaItem> result) {
				openHome(null);
			}
		});
	}

	private void addLink(SpannableStringBuilder builder, Matcher matcher, final String url)
	{
		int start = matcher.start();
		int end = matcher.end();
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				ds.setUnderlineText(true);
			}
		};

		// Here builder is always agreementText.
		agreementText.setSpan(new ForegroundColorSpan(0xFFFF7E00), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The click span is EXCLUSIVE_INCLUSIVE and the colour span EXCLUSIVE_EXCLUSIVE; they
		// cover the same matched range.
		builder.setSpan(clickableSpan, start, end,  Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	/**
	 * Shows the permission panel and adds one row per permission entry, skipping entries that are
	 * empty or lack title or content.
	 */
	private void showPermissionList(List<String> permissions)
	{
		RelativeLayout layout = findViewById(R.id.permission_view);
		layout.setVisibility(View.VISIBLE);

		Map<String,Map<String,String>> infos = PermissionHelper.getPermissionInfo(this, permissions);
		if (infos == null || infos.isEmpty()) return;
		for (Map<String, String> info : infos.values())
		{
			if (info.isEmpty()) continue;
			String title = info.get("title");
			String content = info.get("content");
			if (title == null || content == null) continue;
			LinearLayout contentLayout = findViewById(R.id.permission_info_view);
			LinearLayout view = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.permission_item, null);
			if (view == null) continue;
			TextView titleView = view.findViewById(R.id.text_title);
			titleView.setText("【" + content + "】");
			TextView contentView = view.findViewById(R.id.text_content);
			contentView.setText(title);
			contentLayout.addView(view);
		}
	}

	private void showPrivacyDialog()
	{
		//用户协议 dialog
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
		TextView tv_content = view.findViewById(R.id.tv_content);
		// The dialog's own layout text is fed back through buildPrivacyText, and
		// LinkMovementMethod makes the ClickableSpans respond to taps.
		tv_content.setText(buildPrivacyText(tv_content.getText().toString()));
		tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		privacyDialog = new AlertDialog.Builder(this).setView(view).create();
		privacyDialog.show();
		// Not cancelable, so back or outside taps cannot dismiss it; only the agree or disagree
		// buttons close it.
		privacyDialog.setCancelable(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams lp = privacyDialog.getWindow().getAttributes();
		// The dialog takes 80% of each screen dimension, e.g. 1080x2340 gives 864x1872.
		lp.width = dm.widthPixels * 80 / 100;
		lp.height= dm.heightPixels * 80 / 100;
		privacyDialog.getWindow().setAttributes(lp);
		privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE) checkPermissions();
	}

	public void onClickAgree(View v)
	{
		privacyDialog.dismiss();
		SharedPreferences settings = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stored so that onCreate skips the dialog on later launches.
		editor.putBoolean("userAgreementResult", true);
		editor.apply();
		checkPermissions();
	}

	public void onClickDisagree(View v)
	{
		privacyDialog.dismiss();
		Process.killProcess(Process.myPid()); //退出应用
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// 不显示标题栏
		Logger.info("##SplashActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A splash started on top of an existing task closes at once instead of running the
		// startup chain again.
		if (!this.isTaskRoot()) {
			this.finish();
			return;
		}
		
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		activity = this;
		setContentView(R.layout.activity_splash);

		SharedPreferences settings = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
		if (settings.getBoolean("userAgreementResult", false))
			checkPermissions();
		else
			showPrivacyDialog();
	}

	@Override
	protected void onDestroy() 
	{
		Log.d("##SplashActivity", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back and home are consumed so the user cannot leave the splash mid-startup.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			//返回键与HOME键直接不响应掉
			return true;
		}		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() 
	{
		Log.d("##SplashActivity", "onPause");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult)
	{
		Log.i("##SplashActivity", "onRequestPermissionsResult:" + requestCode);
		// Init continues whatever the grant results are; only the request code is checked.
		if (requestCode == 100)
		{
			RelativeLayout layout = findViewById(R.id.permission_view);
			layout.setVisibility(View.GONE);
			initSdk();
		}
	}

	@Override
	protected void onResume() 
	{
		Log.d("##SplashActivity", "onResume");
		super.onResume();
	}

	public void permissionOnClick(View v)
	{
		Log.i("##SplashActivity", "permissionOnClick");
		RelativeLayout layout = findViewById(R.id.permission_view);
		layout.setVisibility(View.GONE);

		LinearLayout contentLayout = findViewById(R.id.permission_info_view);
		contentLayout.removeAllViews();

		List<String> requestPermissions = AuthManager.getInstance().getPermissions(this);
		// The same request code 100 routes the answer to onRequestPermissionsResult; if no request
		// was made, init starts at once.
		boolean result = PermissionHelper.requestPermissions(this, requestPermissions, 100);
		if (!result)
		{
			initSdk();
		}
	}

}
