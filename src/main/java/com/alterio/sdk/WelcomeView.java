/*
 * Shows a login welcome banner across the top of the host Activity and reports the successful
 * login once the banner has gone. The constructor builds two hidden views, a full-screen
 * transparent cover and a white translucent strip one eighth of the screen high, and adds both to
 * the Activity's content. The strip holds the greeting text, an icon and a switch-account button.
 * starAnimation makes both views visible and slides the strip down. After a 2500 ms pause it
 * slides the strip up and hides everything. At that point it calls the SDK login callback and
 * sends tracking events.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alterio.sdk.data.UserInfo;
import com.alterio.sdk.util.ResourceUtil;
import com.alterio.sdk.util.Utils;

public class WelcomeView {
	
	private RelativeLayout layout;
	private TextView textName;
	private ImageView imageText;
	private Activity context;
	private Button switchAccountBtn;//切换账号按钮
	private Animation animation;
	private LayoutParams layparams;
	/**
	 * Strip height in pixels, one eighth of the screen height with integer division, e.g. 1920 / 8
	 * = 240.
	 */
	private int height;
	/**
	 * Full-screen view that soaks up taps while the banner is showing.
	 */
	private TextView mCoverTextView;
	private Animation endAnimation;
	
	public WelcomeView(Context context)
	{
		// The context must be an Activity; any other Context fails here with a ClassCastException.
		this.context=(Activity) context;
		// setInitView must run first, because setLayout adds its children to the layout and
		// layparams that it creates.
		setInitView();
		setLayout();
	}
	/**
	 *设置用户名
	 * @param name
	 */
	public void setPlayerName(String name){
		// Only works after the constructor has built textName; the name is appended to the
		// localized welcome string.
		textName.setText(context.getString(ResourceUtil.getStringId(context, "ddl_usersys_welcome_back"))+name);
	}
	public void starAnimation(){
		setAnimation();
	}
	//初始化视图设置
	private void setInitView(){
		// The cover goes into the content view before the strip, which setLayout adds later, so
		// the strip is drawn above it.
		setCoverView();
		layout=new RelativeLayout(context);
		DisplayMetrics dm = new DisplayMetrics(); 
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels/8;
		layparams = new LayoutParams(LayoutParams.MATCH_PARENT,height);
		layout.setBackgroundColor(Color.parseColor("#ffffff"));
		layout.setLayoutParams(layparams);
		// An alpha of 180 out of 255 leaves the white background partly see-through.
		layout.getBackground().setAlpha(180);
	}
	//布局欢迎视图
	private void setLayout()
	{
		textName=new TextView(context);
		// Id 1 is the anchor for the LEFT_OF rule below, so the icon sits just left of the
		// centered text.
		textName.setId(1);
		textName.setTextColor(Color.parseColor("#000000"));
		textName.setTextSize(18);
		LayoutParams textParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textName.setLayoutParams(textParams);
		layout.addView(textName);
		imageText=new ImageView(context);
		imageText.setImageResource(ResourceUtil.getDrawableId(context, "ddl_float_window"));
		LayoutParams imageParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.LEFT_OF,1);
		imageText.setLayoutParams(imageParams);
		layout.addView(imageText);
		switchAccountBtn = new Button(context);
		switchAccountBtn.setText(ResourceUtil.getStringId(context, "ddl_usersys_switch_account"));
		switchAccountBtn.setTextColor(Color.parseColor("#337AB7"));
		switchAccountBtn.setBackgroundDrawable(null);
		// Stays hidden until the slide-in animation starts.
		switchAccountBtn.setVisibility(View.GONE);
		LayoutParams switchParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		switchParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		switchAccountBtn.setLayoutParams(switchParams);
		layout.addView(switchAccountBtn);
		// The whole strip stays hidden until starAnimation.
		layout.setVisibility(View.GONE);
		context.addContentView(layout, layparams);
	}

	/**
	 * 为切换账号按钮添加一个监听器
	 * @param listener
	 */
	void setOnClickListener(OnClickListener listener){
		if(switchAccountBtn!=null){
			switchAccountBtn.setOnClickListener(listener);
		}
	}
	
	//结束进场动画
	private void endAnimation()
	{
		// Moves the strip 300 px up over 500 ms; fillAfter keeps it at the end position.
		endAnimation=new TranslateAnimation(0f, 0f, 0f, -300f);
		endAnimation.setDuration(500);
		endAnimation.setFillAfter(true);
		layout.startAnimation(endAnimation);
		layout.setVisibility(View.GONE);
		
		endAnimation.setAnimationListener(new AnimationListener() {		
			@Override
			public void onAnimationStart(Animation arg0) {

			}
			@Override
			public void onAnimationRepeat(Animation arg0) {

			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The cover is hidden as well, so taps reach the views underneath again.
				layout.setVisibility(View.GONE);
				switchAccountBtn.setVisibility(View.GONE);
				mCoverTextView.setVisibility(View.GONE);
				UserInfo userinfo = AlteRioSDK.getInstance().getUserInfo();
				try{
					// The callback fires only when both the user info and the callback exist; the
					// tracking below runs either way.
					if(userinfo!=null && AlteRioSDK.getInstance().loginCallback != null){
						AlteRioSDK.getInstance().loginCallback.loginSuccess(userinfo);
						Utils.logD("onAnimationEnd loginSuccess()");
						Utils.logD("WelcomeView 登录成功");
					}
					/**
					 * kochava追踪用户的登录
					 */
					AlteRioSDK.kochavaTrack("sdk_login_success", "登录成功");
					AlteRioSDK.kochavaTrack("wjpuid", "uid" + userinfo.getUserId());
					Utils.logD("kTracker 登录成功");
					
					/**
					 * 游客登录成功
					 */
					if(userinfo.getUserType().equals("50")) {
						AlteRioSDK.kochavaTrack("sdk_visitorlogin_success", "uid" + userinfo.getUserId());
						Utils.logD("kTracker 游客登录成功");
					}
					
				}
				catch(Exception e)
				{
					// Any exception from the callback or the tracking is printed and swallowed, so
					// it cannot escape the animation listener.
					e.printStackTrace();
				}
			}
		});
	}

	private void setCoverView() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mCoverTextView = new TextView(context);
		mCoverTextView.setTextSize(20);
		mCoverTextView.setBackgroundColor(Color.TRANSPARENT);
		mCoverTextView.setGravity(Gravity.CENTER);
		mCoverTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		context.addContentView(mCoverTextView, mLayoutParams);
		
		// 拦截点击，防止动画期间触摸到下层视图
		mCoverTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
	//设置切入动画
	private void setAnimation()
	{
		layout.setVisibility(View.VISIBLE);
		mCoverTextView.setVisibility(View.VISIBLE);
		// Starts 220 px above the final spot and slides down to it over 500 ms.
		animation=new TranslateAnimation(0f, 0f,-220f, 0f);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation arg0)
			{
				switchAccountBtn.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0)
			{
				
			}
			@Override
			public void onAnimationEnd(Animation animations)
			{
				// Runs the exit animation 2500 ms after the slide-in ends, so the banner stays
				// about 3.5 s in total: 500 ms in, 2500 ms wait, 500 ms out.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						endAnimation();
					 }
					}, 2500);
			}
		});
		layout.startAnimation(animation);
	}
}
