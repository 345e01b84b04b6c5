/*
 * Singleton custom toast that scales a 460 by 160 design box, 35-pixel icons and a 30-pixel font
 * by SkyUiUtils.getScale. It builds one view tree in the constructor and reuses it on every show.
 * That tree overlays two layers: a centred one-line row holding an icon and textViewFull, and a
 * two-row column with textViewTop above a row of viewOkImage and textViewBottom. Whether the
 * bottom text is empty decides which layer gets content. The other layer's texts are cleared and
 * its icon is hidden, so only one layer shows anything.
 */
package com.lorravel.sdk.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorravel.sdk.SkyGameSDK;

public class ToastBase extends Toast{
	public static final int OKMSG  	 =  0;
	public static final int ERRORMSG =  1;
	private static ToastBase instance = null;
	int designWidth  = 460;    //按设计图算法这两个值
	int designHeight = 160; 
	
	int iconWidth    = 35;     //按设计图算法这两个图标值
	int iconHeight   = 35;
	int fontSize     = 30;
	float scale;
	
	Context context;
	TextView textViewFull;
	TextView textViewTop;
	TextView textViewBottom;
	View     viewOkImage;
	View     viewOnemsgIcon;
	View     veiw;
	
	/**
	 * Sizes are scaled here before createMyUi runs, because createMyUi reads them; at scale 1.5
	 * the box becomes 690 by 240 and the icons 52 by 52.
	 */
	private ToastBase(){
		super(SkyGameSDK.context);
		context       = SkyGameSDK.context;
		scale         = SkyUiUtils.getScale(context);
		designWidth   = ((int) (designWidth*scale));
		designHeight  = ((int) (designHeight*scale));
		
		iconWidth     = ((int) (iconWidth*scale));
		iconHeight    = ((int) (iconHeight*scale));
		fontSize      = ((int) (fontSize*scale));
		
		textViewFull   = new TextView(context);
		textViewTop    = new TextView(context);
		textViewBottom = new TextView(context);
		viewOkImage    = new View(context);
		viewOnemsgIcon = new View(context);
		veiw           = createMyUi();
	}
	public synchronized static ToastBase getInstance(){
		if (instance == null) {
			instance = new ToastBase();
		}
		return instance;
	}
	
	/**
	 * 只显示一句话
	 * @param msg
	 */
	public void show(String msg) {
		// Passing -1 together with an empty bottom text selects the one-line layer with no icon.
		show(msg, "", -1);
	}
	/**
	 * 显示一句话，带一个图标
	 * @param msg
	 * @param okerror 0为正确图标，其它为错误图标
	 */
	public void show(String msg,int okerror) {
		show(msg, "", okerror);
	}
	/**
	 * 显示上下两行文字，下面一行可带图标
	 * @param msgTop    	上面文字
	 * @param msgBottom 	下面文字
	 * @param okerror 	    0图标为正确图标，-1不显示图标，其它为错误图标
	 */
	public void show(String msgTop, String msgBottom, int okerror) {
		// An empty top text returns without showing anything; msgTop must not be null, since
		// equals is called on it.
		if (msgTop.equals("")) 
			return;
		else if(msgBottom.equals("")){
			//TODO 滚出只显示一句话的弹框
		    textViewFull.setText(msgTop);
			textViewTop.setText("");
			textViewBottom.setText("");

            // The two-row icon is hidden so it cannot appear beneath the one-line message.
            viewOkImage.setVisibility(View.GONE);
            if (okerror!=-1) {   //说明显示窗口要显示ICON图标
            	viewOnemsgIcon.setVisibility(View.VISIBLE);
            	if (okerror==OKMSG) {viewOnemsgIcon.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"ok.png"));}
            	else {viewOnemsgIcon.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"error.png"));};
			}else {
				viewOnemsgIcon.setVisibility(View.GONE);
			}
		}else {
			//TODO 滚出带图标的弹框
			textViewFull.setText("");
			textViewTop.setText(msgTop);
			textViewBottom.setText(msgBottom);
			// Likewise, the one-line icon is hidden so only the bottom row's icon can show.
			viewOnemsgIcon.setVisibility(View.GONE);
			if (okerror!=-1) {   //说明显示窗口要显示ICON图标
            	viewOkImage.setVisibility(View.VISIBLE);
            	if (okerror==OKMSG) {viewOkImage.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"ok.png"));}
            	else { viewOkImage.setBackgroundDrawable(SkyUiUtils.getMyDrable(context,SkyUiUtils.SkyIconPath+"error.png"));};
			}else {
				viewOkImage.setVisibility(View.GONE);
			}
		}
		// Re-attaches the same prebuilt view each time and centres it both ways with no offset.
		setView(veiw);
		setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
		setDuration(Toast.LENGTH_SHORT);
        show();
	}
	/**
	 * Adds three children to basePopWindowLayout in order: the blank background, the one-line row
	 * and the two-row column. Each is sized to the whole design box with no position rules, so
	 * they overlap and later ones draw over earlier ones.
	 */
	private View createMyUi(){	
		//TODO 1.最底下的主布局
		RelativeLayout basePopWindowLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams baseWindowparmsParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
		basePopWindowLayout.setLayoutParams(baseWindowparmsParams);
		basePopWindowLayout.setBackgroundDrawable(SkyUiUtils.createRoundedWhiteBackBround(designWidth, designHeight));
		//TODO 2.背景图片
		LinearLayout.LayoutParams viewBackParams = new LinearLayout.LayoutParams(designWidth, designHeight);
		View viewBack = new View(context);
		viewBack.setLayoutParams(viewBackParams);
		basePopWindowLayout.addView(viewBack);
		//TODO 3.Text文字显示
		LinearLayout.LayoutParams textViewParams;
		textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewFull.setLayoutParams(textViewParams);
		textViewFull.setGravity(Gravity.CENTER);
		textViewFull.setTextColor(SkyUiUtils.Color_black);
		textViewFull.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		//TODO 7.1显示OkIcon图标
		LinearLayout.LayoutParams viewOnemsgIconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		// Leaves 10 design pixels between icon and text, scaled like the other sizes.
		viewOnemsgIconParams.rightMargin = (int) (10*scale);
		viewOnemsgIcon.setLayoutParams(viewOnemsgIconParams);
		viewOnemsgIcon.setBackgroundDrawable(SkyUiUtils.getMyDrable(context, SkyUiUtils.SkyIconPath+"ok.png"));
		//TODO 7.线性容器，水平放置图标和提示文字
		LinearLayout.LayoutParams linearLayoutOneMsgParms = new LinearLayout.LayoutParams(designWidth, designHeight);
		LinearLayout linearLayoutOneMsg = new LinearLayout(context);
		linearLayoutOneMsg.setLayoutParams(linearLayoutOneMsgParms);
		linearLayoutOneMsg.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutOneMsg.setGravity(Gravity.CENTER);
		linearLayoutOneMsg.addView(viewOnemsgIcon);
		linearLayoutOneMsg.addView(textViewFull);
		basePopWindowLayout.addView(linearLayoutOneMsg);
		
		//TODO 4.Text上半部分文字显示
		RelativeLayout.LayoutParams textViewTopParams;
		// Each row gets half the design height, so the two rows together fill the box.
		textViewTopParams = new RelativeLayout.LayoutParams(designWidth, designHeight/2);
		textViewTop.setLayoutParams(textViewTopParams);
		textViewTop.setGravity(Gravity.CENTER);
		// These placeholder texts are replaced by every show call that passes a non-empty top
		// text.
		textViewTop.setText("上面一半");
		textViewTop.setTextColor(SkyUiUtils.Color_black);
		textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		//TODO 5.1下半部分的水平线性布局
		LinearLayout.LayoutParams linearLayoutBottomParams = new LinearLayout.LayoutParams(designWidth, designHeight/2);
		LinearLayout linearLayoutBottom = new LinearLayout(context);
		linearLayoutBottom.setLayoutParams(linearLayoutBottomParams);
		linearLayoutBottom.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutBottom.setGravity(Gravity.CENTER);
		//TODO 5.2显示OK图标
		LinearLayout.LayoutParams viewImageParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		viewImageParams.rightMargin = (int) (10*scale);
		viewOkImage.setLayoutParams(viewImageParams);
		viewOkImage.setBackgroundDrawable(SkyUiUtils.getMyDrable(context, SkyUiUtils.SkyIconPath+"ok.png"));
		//TODO 5.3 线性布局中放文字
		LinearLayout.LayoutParams textViewBottomParams;
		textViewBottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, designHeight/2);
		textViewBottom.setLayoutParams(textViewBottomParams);
		textViewBottom.setText("下面一半");
		textViewBottom.setGravity(Gravity.CENTER_VERTICAL);
		textViewBottom.setTextColor(SkyUiUtils.Color_black);
		textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		//TODO 5.4加入到线性布局中去
		linearLayoutBottom.addView(viewOkImage);
		linearLayoutBottom.addView(textViewBottom);
		//TODO 6 垂直线性布局，上面一半和下面一半相放在其中
		LinearLayout.LayoutParams linearLayoutHallParms = new LinearLayout.LayoutParams(designWidth, designHeight);
		LinearLayout linearLayoutHall = new LinearLayout(context);
		linearLayoutHall.setLayoutParams(linearLayoutHallParms);
		linearLayoutHall.setOrientation(LinearLayout.VERTICAL);
		linearLayoutHall.addView(textViewTop);
		linearLayoutHall.addView(linearLayoutBottom);	
		basePopWindowLayout.addView(linearLayoutHall);
		return basePopWindowLayout;
	}
}
