/*
 * Builds a centered, screen-scaled popup shell: a half-transparent outer frame holding a white
 * card with a logo title bar, an optional back button, a blue divider, a content area that
 * subclasses fill in createMyUi, and a hidden error banner. The constructor scales every design
 * size by SkyUiUtils.getScale and then builds the whole view tree once. Because of this,
 * createMyUi runs inside the superclass constructor, before any subclass field initializers.
 * show() records a start time and displays the tree in a PopupWindow. close() dismisses it, which
 * leads to onDismiss, which calls onCloseWindow and reports how long the window stayed open under
 * its title.
 */
package com.lorravel.sdk.ui.impl.tw;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravel.sdk.InnerStatistics;
import com.lorravel.sdk.SkyGameSDK;
import com.lorravel.sdk.util.GLog;
import com.lorravel.sdk.util.SkyUiUtils;

public abstract class PopWindowsBase_tw implements android.widget.PopupWindow.OnDismissListener
{
	PopupWindow mPopupWindow;
	/**
	 * Sizes are in design units and become pixels once the constructor multiplies them by scale;
	 * int fields are truncated by the compound assignment, so 600 at scale 1.333 becomes 799.
	 */
	int designWidth = 600;
	int designHeight=643;
	
	//大厅的根视图
	int designHallWidth=616;
	int designHallHeight=659;
	
	int windowsLogoWidth=335;
	int windowsLogoHeight=80;
	int windowsGoBackIconWidth=50;
	int windowsGoBackIconHeight=50;
	int windowsTitleHeight=107;
	int windowsTitleLineHeight=10;
	float windowsTitleFontSize=40;
	float buttonFontSize=32;
	float textFontsize=30;
	float textsmalFontsize=30;
	
	/**
	 * Factor from SkyUiUtils.getScale, applied to all sizes and to the fixed numbers used while
	 * building the view tree.
	 */
	float scale;
	Context context;
	String windowsTitle = ""; // 弹出窗口标题
	boolean needGoBackButton;
	View windowBaseView;
	/**
	 * Created before createBaseUi because that method sizes this layout and hands it to
	 * createMyUi.
	 */
	LinearLayout linearLayoutChildViewParent;
	TextView textViewErrMsg;
	
	/**
	 * Stays at -1 until show() runs, so onDismiss reports no stay time for a window that was never
	 * shown.
	 */
	long startTime = -1; // 弹出前台起时间，用来记录时间

	public PopWindowsBase_tw(String windowsTitle, boolean needGoBackButton)
	{
		this.needGoBackButton = needGoBackButton;
		this.context = SkyGameSDK.context;
		this.windowsTitle = windowsTitle;
		scale=SkyUiUtils.getScale(context);
		designHallWidth*=scale;
		designHallHeight*=scale;
		designWidth*=scale;
		designHeight*=scale;
		windowsTitleHeight*=scale;
		windowsTitleFontSize*=scale;
		textFontsize*=scale;
		buttonFontSize*=scale;
		textsmalFontsize*=scale;
		windowsLogoWidth*=scale;
		windowsLogoHeight*=scale;
		windowsGoBackIconWidth*=scale;
		windowsGoBackIconHeight*=scale;
		
		// Both views must exist before createBaseUi runs, since it configures and attaches them.
		linearLayoutChildViewParent=new LinearLayout(context);
		textViewErrMsg=new TextView(context);
		windowBaseView = createBaseUi();
		
	}

	public void show()
	{
		
		startTime = System.currentTimeMillis();
		// This fresh TextView serves only as the parent argument for showAtLocation, with the
		// window centered at offset 0,0.
		TextView tv = new TextView(context);
		createPopWindow(tv);
	}

	private void createPopWindow(View parent)
	{
		// The popup is sized to the outer frame, so the half-transparent border is part of the
		// window.
		mPopupWindow = new PopupWindow(windowBaseView,designHallWidth ,designHallHeight);
		// Focus lets input fields in the content area receive the keyboard, and ADJUST_RESIZE lets
		// the window shrink when the keyboard appears.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Registering this object means any dismissal runs onDismiss, whether it comes from
		// close() or elsewhere.
		mPopupWindow.setOnDismissListener(this);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Subclass hooks: onCloseWindow runs on every dismissal, onWindowBackGroundClick on each
	 * touch-down on the white card, and goBackClick on a back-button click.
	 */
	public abstract void onCloseWindow();
	public abstract void onWindowBackGroundClick();
	public abstract void goBackClick();

	/*
	 * 基本界面
	 */
	private View createBaseUi()
	{
		RelativeLayout.LayoutParams basePopWindowHallLayoutParams=new RelativeLayout.LayoutParams(designHallWidth,designHallHeight);
		RelativeLayout basePopWindowHallLayout=new RelativeLayout(context);
		// The padding places the card in the middle of the frame: (616 - 600) / 2 = 8 left and
		// (659 - 643) / 2 = 8 top at scale 1.
		basePopWindowHallLayout.setPadding((designHallWidth-designWidth)/2, (designHallHeight-designHeight)/2, 0, 0);
		basePopWindowHallLayout.setBackgroundDrawable(SkyUiUtils
				.createRoundedWhiteBackBround(designHallWidth,designHallHeight,SkyUiUtils.Color_HalfTransparent));
		basePopWindowHallLayout.setLayoutParams(basePopWindowHallLayoutParams);
		
		
		android.widget.LinearLayout.LayoutParams basePopWindowLayoutParams = new android.widget.LinearLayout.LayoutParams(designWidth,designHeight);
		LinearLayout basePopWindowLayout = new LinearLayout(context);
		basePopWindowLayout.setLayoutParams(basePopWindowLayoutParams);
		basePopWindowLayout.setBackgroundDrawable(
				SkyUiUtils.createRoundedWhiteBackBround(designWidth,designHeight,SkyUiUtils.Color_white));
		basePopWindowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		basePopWindowLayout.setOrientation(LinearLayout.VERTICAL);
		basePopWindowLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					onWindowBackGroundClick();
					GLog.d("windows 被点中了");
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				// Returning false leaves the touch unconsumed, so child views and normal click
				// handling still see it.
				return false;
			}
		});
		
		

		basePopWindowHallLayout.addView(basePopWindowLayout);
		
		// 标题
		android.widget.LinearLayout.LayoutParams windowsLogoParams = new android.widget.LinearLayout.LayoutParams(windowsLogoWidth, windowsLogoHeight);
		View windowsLogo=new View(context);
		windowsLogo.setLayoutParams(windowsLogoParams);
		windowsLogo.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"logo_title.png"));
		
		
		android.widget.LinearLayout.LayoutParams linearLayoutTitleParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, windowsTitleHeight);  
		LinearLayout linearLayoutWindowTitle = new LinearLayout(context);
		linearLayoutWindowTitle.setLayoutParams(linearLayoutTitleParams );
		linearLayoutWindowTitle.setGravity(Gravity.CENTER );
		linearLayoutWindowTitle.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutWindowTitle.addView(windowsLogo);
		
		// Stacking the centered logo row and the back-button row in one RelativeLayout makes both
		// occupy the same title-height strip.
		RelativeLayout.LayoutParams relativeLayoutWindowTitleParams = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, windowsTitleHeight);  
		RelativeLayout relativeLayoutWindowTitle = new RelativeLayout(context);
		relativeLayoutWindowTitle.setLayoutParams(relativeLayoutWindowTitleParams );
		relativeLayoutWindowTitle.addView(linearLayoutWindowTitle);

		// 判斷有無返回按鈕,加
		if (needGoBackButton)
		{
			android.widget.LinearLayout.LayoutParams windowsTitleBackViewParams = new android.widget.LinearLayout.LayoutParams(windowsGoBackIconWidth, windowsGoBackIconHeight);
			View windowsTitleBackView = new View(context);
			windowsTitleBackView.setLayoutParams(windowsTitleBackViewParams);
			// The margin is set on the params object already attached to the view, so it still
			// applies at layout time.
			windowsTitleBackViewParams.leftMargin=(int)(40*scale);
			windowsTitleBackView.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"goback.png"));
			// Swaps to the pressed image on touch-down and back on touch-up, and returns false so
			// the click listener below still fires.
			windowsTitleBackView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"goback_click.png"));
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						v.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"goback.png"));
					}
					return false;
				}
			});
			windowsTitleBackView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goBackClick();
				}
			});
			android.widget.LinearLayout.LayoutParams linearLayoutWindowsTitleBackViewParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, windowsTitleHeight);  
			LinearLayout linearLayoutWindowsTitleBackView = new LinearLayout(context);
			linearLayoutWindowsTitleBackView.setLayoutParams(linearLayoutWindowsTitleBackViewParams );
			linearLayoutWindowsTitleBackView.setGravity(Gravity.CENTER_VERTICAL);
			linearLayoutWindowsTitleBackView.addView(windowsTitleBackView);
			
			relativeLayoutWindowTitle.addView(linearLayoutWindowsTitleBackView);
			
			
		}
		
		android.widget.LinearLayout.LayoutParams viewTitleLineParams=new android.widget.LinearLayout.LayoutParams((int)(520*scale), windowsTitleLineHeight);
		View viewTitleLine=new View(context);
		
		viewTitleLine.setBackgroundColor(SkyUiUtils.Color_blue);
		viewTitleLine.setLayoutParams(viewTitleLineParams);
		
		// The content area gets the card height minus the title and divider: 643 - 107 - 10 = 526
		// at scale 1.
		android.widget.LinearLayout.LayoutParams linearLayoutChildViewParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 
				designHeight-windowsTitleHeight-windowsTitleLineHeight);
		
		linearLayoutChildViewParent.setLayoutParams(linearLayoutChildViewParams);
		// The subclass builds its views here, during construction, with a parent that is already
		// sized.
		createMyUi(linearLayoutChildViewParent);

		// Adding order sets the vertical order inside the card: title, then divider, then content.
		basePopWindowLayout.addView(relativeLayoutWindowTitle);
		basePopWindowLayout.addView(viewTitleLine);
		basePopWindowLayout.addView(linearLayoutChildViewParent);
		
		
		
		
		// Added to the outer frame after the card, so it draws over the card's top-left area. At
		// 602 units it is slightly wider than the card.
		RelativeLayout.LayoutParams textViewErrMsgParams=new RelativeLayout.LayoutParams((int)(602*scale), (int)(96*scale));
		textViewErrMsg.setLayoutParams(textViewErrMsgParams);
		textViewErrMsg.setGravity(Gravity.CENTER);
		textViewErrMsg.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,
		
		SkyUiUtils.SkyIconPath+"toasterrorbg.png"));
		// Placeholder text; showErrMsg replaces it before the banner is ever made visible.
		textViewErrMsg.setText("测试显示在窗口里面");
		// Pixel units are used because textFontsize was already scaled.
		textViewErrMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,textFontsize);
		textViewErrMsg.setVisibility(View.GONE);
		basePopWindowHallLayout.addView(textViewErrMsg);
		
		
		
		return basePopWindowHallLayout;
		
	}
	/**
	 * A single 2000 ms interval, so onTick does nothing and onFinish hides the banner about two
	 * seconds after start().
	 */
	CountDownTimer showErrMsgTimer=new CountDownTimer(2000, 2000)
	{

		public void onTick(long millisUntilFinished)
		{
			
		}
		public void onFinish()
		{
			
			textViewErrMsg.setVisibility(View.GONE);
			
		}
	};
	/**
	 * Sets the message, makes the banner visible, and starts the timer that hides it again.
	 */
	public void showErrMsg(String msg)
	{
		textViewErrMsg.setText(msg);
		textViewErrMsg.setVisibility(View.VISIBLE);
		showErrMsgTimer.start();
	}
	public abstract void createMyUi(LinearLayout childViewParent);

	@Override
	public void onDismiss()
	{
		onCloseWindow();
		// Skips reporting when show() was never called.
		if (startTime != -1)
		{
			long timeLen = System.currentTimeMillis() - startTime;
			// Reports the visible time in milliseconds, keyed by the window title.
			InnerStatistics.onUiStayTime(windowsTitle, timeLen);
		}
	}

	public void close()
	{
		// show() must have run first; until then mPopupWindow is null and this throws
		// NullPointerException.
		mPopupWindow.dismiss();
	}

}
