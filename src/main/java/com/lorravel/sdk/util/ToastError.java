/*
 * Singleton toast that shows one line of text on a 605 by 96 background image, scaled by
 * SkyUiUtils.getScale and built once in the constructor. show places it at the top of the screen,
 * offset as if centred inside a 624-high window, and uses the long duration.
 */
package com.lorravel.sdk.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorravel.sdk.SkyGameSDK;

public class ToastError extends Toast{
	public static final int OKMSG  	 =  0;
	public static final int ERRORMSG =  1;
	private static ToastError instance = null;
	int designWidth  = 605;    //按设计图算法这两个值
	int designHeight = 96; 
	int designWindowHeight = 624;
	
	int fontSize     = 30;
	float scale;
	
	Context context;
	TextView textViewFull;
	View     veiw;
	
	private ToastError(){
		super(SkyGameSDK.context);
		context       = SkyGameSDK.context;
		scale         = SkyUiUtils.getScale(context);
		
		designWidth   = ((int) (designWidth*scale));
		designHeight  = ((int) (designHeight*scale));
		designWindowHeight = ((int) (designWindowHeight*scale));
		
		fontSize      = ((int) (fontSize*scale));
		
		textViewFull   = new TextView(context);
		veiw           = createMyUi();
	}
	
	public synchronized static ToastError getInstance(){
		if (instance == null) {
			instance = new ToastError();
		}
		return instance;
	}
	
	public void show(String msg) {
			//TODO 滚出只显示一句话的弹框
			textViewFull.setText(msg);
			setView(veiw);
			// The offset is half the gap between screen height and scaled window height; a
			// 1920-pixel screen at scale 1 gives (1920 - 624) / 2 = 648 pixels from the top.
			setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (SkyUiUtils.getScreenHeight(context)-designWindowHeight)/2);
			setDuration(Toast.LENGTH_LONG);
			show();
	}
	
	private View createMyUi(){	
		//TODO 1.最底下的主布局
		RelativeLayout basePopWindowLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams baseWindowparmsParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
		basePopWindowLayout.setLayoutParams(baseWindowparmsParams);
        //TODO 2.背景
		RelativeLayout.LayoutParams viewBackParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
		View viewBack = new View(context);
		viewBack.setLayoutParams(viewBackParams);
		basePopWindowLayout.addView(viewBack);
		//TODO 4.Text显示
		RelativeLayout.LayoutParams textViewParams;
		textViewParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
		textViewFull.setLayoutParams(textViewParams);
		// The text view itself carries the background image and covers the whole box over the
		// empty viewBack.
		textViewFull.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"toasterrorbg.png"));
		textViewFull.setGravity(Gravity.CENTER);
		textViewFull.setTextColor(SkyUiUtils.Color_black);
		textViewFull.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		basePopWindowLayout.addView(textViewFull);
		return basePopWindowLayout;
	}
	
	
    
}
