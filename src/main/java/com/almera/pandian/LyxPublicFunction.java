/*
 * Loads image assets and rescales them to the current screen, builds stage pictures by stacking
 * several scaled bitmaps on a transparent screen-sized canvas, looks up reason text in an asset
 * file, and checks network state. The Context kept by the instance is what the asset, screen and
 * network methods read, and screen size is fetched again on every call. All the Drawable-returning
 * createStage overloads end in the seven-argument version, which uses createStageBackBround for
 * hall stages. Both build every layer through getResizedBitmap, which loads through getMyBitmap.
 */
package com.almera.pandian;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LyxPublicFunction {
	/**
	 * Used for assets, display metrics and the connectivity service; the network checks return
	 * false or -1 when it is null.
	 */
	private Context context;
	public LyxPublicFunction(Context context_a){
		this.context=context_a;
	}
	//固定去分辨率显示,然后确定所有图片在该分辨率的真实坐标,最后用这个比例系数与这些坐标相乘,使所有图片坐标与各种分辨率适应
	public float getScaleX(){
		// Example: if the width constant were 800 on a 1600-pixel-wide screen, this gives 2.0. The
		// float cast keeps the fraction.
		return getScreenWidth()/(float)PublicConstValues.DESIGN_SCREEN_WIDTH;
	}
	public float getScaleY(){
		// Same ratio as getScaleX, using screen height over the design height constant.
		return getScreenHeight()/(float)PublicConstValues.DESIGN_SCREEN_HEIGHT;
	}
	/**
	 * Returns null when the asset can't be opened. The stream is closed only on the success path,
	 * after the Drawable has been read from it.
	 */
	public Drawable getMyDrable(String picName){
		//创建资源管理类 
        AssetManager asm = context.getAssets();
        //创建图片Drawable
        Drawable dabg = null;
       
        //建立输入流
        InputStream is = null;
        try {
        	is = asm.open(picName);
        	// A null source name is passed, so the drawable carries no name.
        	dabg = Drawable.createFromStream(is, null); 
        	 try {
        		 // 关闭输入流
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
        }
		return dabg;
	}
	/**
	 * Like getMyDrable but decodes to a Bitmap; the result stays null if the asset can't be opened
	 * or BitmapFactory can't decode it.
	 */
	public Bitmap  getMyBitmap(String picName){
		Bitmap image=null;
		 //创建资源管理类 
        AssetManager assets = context.getAssets();
       //建立输入流
        try {
            InputStream is = assets.open(picName);
            image = BitmapFactory.decodeStream(is);
            try {
            	 // 关闭输入流
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	/**
	 * Wraps the bitmap without a Resources object, so it gets no density information from the app.
	 */
	public Drawable bitmapToDrawable(Bitmap bmp){
		Drawable drawable= new BitmapDrawable(bmp);
		return drawable;
	}
	/**
	 * The drawable needs a positive intrinsic width and height, because those set the bitmap size
	 * and the drawing bounds.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		// Any drawable that isn't fully opaque gets ARGB_8888 so its alpha is kept; opaque ones
		// use RGB_565, which has no alpha.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565); 
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	//以下三个方法提供了修改图片尺寸的方法
	//以图片本身长宽乘以系数，按系数修改长宽
	public Bitmap getResizedBitmap(String picName,float w_p,float h_p){
		// Passing 0 for both target sizes makes the full overload use the w_p and h_p factors.
		return getResizedBitmap(picName,w_p, h_p, 0, 0);
	}
	//以图片具体长宽修改长宽 
	public Bitmap getResizedBitmap(String picName,int newWidth,int newHeight){
		// Zero factors are passed; with a nonzero target they are ignored, but a target of 0 on
		// either side yields a zero-sized result on that side.
		return getResizedBitmap(picName,(float)0,(float)0, newWidth, newHeight);
	}
	//以上两种综合 
	public Bitmap getResizedBitmap(String picName,float w_p,float h_p,int newWidth,int newHeight) {
		// The asset must exist and decode, since the bitmap's size is read straight away.
		Bitmap bmp = getMyBitmap(picName);
	     int width = bmp.getWidth();
	     int height = bmp.getHeight();
	     // calculate the scale
	     float scaleWidth = (float)(newWidth==0?(int)(width*w_p):newWidth) / width;
	     float scaleHeight = (float)(newHeight==0?(int)(height*h_p):newHeight) /height;
	     Matrix matrix = new Matrix();
	     matrix.postScale(scaleWidth, scaleHeight);   
	     // The filter flag is true, so scaling is smoothed.
	     Bitmap resizedBitmap = Bitmap.createBitmap(
	        bmp, 0, 0, width, height, matrix, true);
	     return resizedBitmap;  
    } 
	//获取屏幕信息
	public float getScreenInchWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		dm=context.getApplicationContext().getResources().getDisplayMetrics();
       // Pixels divided by densityDpi gives inches, e.g. 1080 pixels at 480 dpi is 2.25.
       float scale =dm.densityDpi;
       float width=dm.widthPixels/scale;
		return width ;
	}
	public float getScreenInchHeight(){
		// Same as getScreenInchWidth but for the height.
		DisplayMetrics dm = new DisplayMetrics();
		dm=context.getApplicationContext().getResources().getDisplayMetrics();
        float scale =dm.densityDpi;
       float height=dm.heightPixels/scale;
		return height ;
	}
	public int getScreenWidth(){
		// Size comes from the application context's display metrics, so it follows the current
		// orientation.
		DisplayMetrics dm = new DisplayMetrics();
		dm=context.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		return width ;
	}
	public int getScreenHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		dm=context.getApplicationContext().getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		return height ;
	}
	//安装字体到正常 
	public float font_rex(){
		// The shorter screen side divided by 480 becomes the factor: a 1280x720 screen gives
		// 720/480 = 1.5.
		float width=getScreenWidth();
		float height=getScreenHeight();
		float ret_value;
		if (width<height)
		{
			ret_value = width / (float)(480);
		}
		else
		{
			ret_value = height / (float)(480);
		}
		return ret_value;
	}
	//创建亮通舞台，第一个参数是背景布景的图片,第二个参数是生成的其他元素，预留参数
	public Drawable createStage(String stagebackgroundPic,String otherMidgroudPic)
	{
		// Each of the nine rows sends slot index 0 and state 0, so every figure is drawn at the
		// first table with a red light.
		int[][] people_light={{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0}};
		return createStage(false,false,"",stagebackgroundPic,otherMidgroudPic,people_light);
	}
	//创建舞台，第一个参数是登陆者所带的表情包,第二个参数是背景布景的图片,第三个参数是生成的其他元素，预留参数
	public Drawable createStage(String compere,String stagebackgroundPic,String otherMidgroudPic)
	{
		// An empty ad name makes the full overload draw the default ad image.
		return createStage(compere,stagebackgroundPic,otherMidgroudPic,"");
	}
	//创建舞台，第一个参数是登陆者所带的表情包,第二个参数是背景布景的图片,第三个参数是生成的其他元素，预留参数 ,第四个参数事人物背景广告
	public Drawable createStage(String compere,String stagebackgroundPic,String otherMidgroudPic,String ADPic)
	{
		// Not a hall stage, with the say box shown; the light array is unused here because only
		// hall stages read it.
		int[][] people_light={{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0}};
		return createStage(false,true,compere,stagebackgroundPic,otherMidgroudPic,people_light,ADPic);
	}
	
	//创建舞台，第一个参数是用于标志：如果存在，则为大厅背景的舞台，不存在，则为游戏中的舞台，用于显示背景图的改变的模版
    //第二个参数用于显示人物对应节目区的游戏文字模版，第二个参数是登陆者所带的表情包,第三个参数是背景布景的图片
    //第四个参数（数组）1为获奖，0为失败
	public Drawable createStage(Boolean isHallStage,Boolean showSayBox,String compere,String stagebackgroundPic,int[][] people_light)
	{
		// An empty midground name means that layer is skipped.
		return createStage(isHallStage,showSayBox,compere,stagebackgroundPic,"",people_light);
	}
	public Drawable createStage(Boolean isHallStage,Boolean showSayBox,String compere,String stagebackgroundPic,int[][] people_light,String ADPic)
	{
		// Same as the overload above but with a given ad image.
		return createStage(isHallStage,showSayBox,compere,stagebackgroundPic,"",people_light,ADPic);
	}
	//创建舞台，第一个参数是用于标志：如果存在，则为大厅背景的舞台，不存在，则为游戏中的舞台，用于显示背景图的改变的模版
    //第二个参数用于显示人物对应节目区的游戏文字模版，第二个参数是登陆者所带的表情包,第三个参数是背景布景的图片
    //第四个参数（数组）1为获奖，0为失败
	//第五个参数是预留参数
	public Drawable createStage(Boolean isHallStage,Boolean showSayBox,String compere,String stagebackgroundPic,String otherMidgroudPic,int[][] people_light)
	{
		// An empty ad name makes the full version fall back to the default ad picture.
		return createStage(isHallStage,showSayBox,compere,stagebackgroundPic,otherMidgroudPic,people_light,"");
	}
	//创建舞台，第一个参数是用于标志：如果存在，则为大厅背景的舞台，不存在，则为游戏中的舞台，用于显示背景图的改变的模版
    //第二个参数用于显示人物对应节目区的游戏文字模版，第二个参数是登陆者所带的表情包,第三个参数是背景布景的图片
    //第四个参数（数组）1为获奖，0为失败
	//第五个参数是预留参数
	public Drawable createStage(Boolean isHallStage,Boolean showSayBox,String compere,String stagebackgroundPic,String otherMidgroudPic,int[][] people_light,String AdPic)
	{
		// Layers are drawn in this order, each above the last: background, ad, midground, compere
		// figure, say box.
		int picW=this.getScreenWidth();
		int picH=this.getScreenHeight();
		// Positions below are in a 1600x900 layout and multiplied by these factors; on a 1280x720
		// screen both are 0.8.
		float w_p=picW/(float)(1600);
		float h_p=picH/(float)(900);
	    Bitmap   newb = Bitmap.createBitmap(picW, picH, Config.ARGB_8888);
	    Canvas canvasTemp   =   new   Canvas(newb);   
	    canvasTemp.drawColor(Color.TRANSPARENT);
	    Paint p   =   new   Paint();   
	    Bitmap bmp;
        // A hall stage builds its backdrop from the table layout; any other stage stretches the
        // given picture to the full screen.
        if(isHallStage==true)
	    {
	      bmp=createStageBackBround(stagebackgroundPic,people_light);
	    }
	    else
	    {
	  	   bmp=getResizedBitmap(stagebackgroundPic,picW,picH);
	    } 	         
        canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
        // An ad layer is always drawn: the given one or the default, scaled by the layout factors
        // and placed at the top-left.
        if(AdPic.equals("")==false)
        {
        	bmp=getResizedBitmap(AdPic, w_p,h_p);
        	canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
        }
        else
        {
        	bmp=getResizedBitmap("lovegame/ad_pic.png", w_p,h_p);
        	canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
        }
        // The midground picture is stretched to the full screen size, not scaled by factor.
        if(otherMidgroudPic.equals("")==false)
        {        	
        	bmp=getResizedBitmap(otherMidgroudPic, picW,picH);
        	canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
        }      
        // An empty compere name draws no figure.
        if(compere.equals("")==false)
        {
		    // Known state names pick a fixed asset and layout position; e.g. "rightstate" at
		    // 1280x720 lands at 910*0.8 = 728, 50*0.8 = 40.
		    if(compere.equals("rightstate"))
		    {
		    	bmp=getResizedBitmap("lovegame/light/compere_rightstate.png", w_p,h_p);
		    	canvasTemp.drawBitmap(bmp,w_p*(float)(910),h_p*(float)(50),p);//增加图片到此组件上供显示
		    }
		    else
		    {
		    	if(compere.equals("leftstate"))
		        {
		    		bmp=getResizedBitmap("lovegame/light/compere_leftstate.png", w_p,h_p);
		    		canvasTemp.drawBitmap(bmp,w_p*(float)(104),h_p*(float)(50),p);//增加图片到此组件上供显示
		        }
		        else
		        {
		        	if(compere.equals("sorry"))
		            {
		        		bmp=getResizedBitmap("lovegame/light/compere_sorry.png", w_p,h_p);
		        		canvasTemp.drawBitmap(bmp,w_p*(float)(1073),h_p*(float)(57),p);//增加图片到此组件上供显示
		            }
		        	else
		        	{
		        		if(compere.equals("sharp"))
		                {
		        			bmp=getResizedBitmap("lovegame/light/compere_sharp.png", w_p,h_p);
		        			canvasTemp.drawBitmap(bmp,w_p*(float)(104),h_p*(float)(81),p);//增加图片到此组件上供显示
		                }
		        		else
		        		{
		        			if(compere.equals("guidesorry"))
		        			{
		        				bmp=getResizedBitmap("lovegame/light/guide_sorry.png", w_p,h_p);
		        				canvasTemp.drawBitmap(bmp,w_p*(float)174,h_p*(float)60,p);//增加图片到此组件上供显示
		        			}
		        			else
		        			{
		        				if(compere.equals("guidesay"))
		            			{
		            				bmp=getResizedBitmap("lovegame/light/guide_say.png", w_p,h_p);
		            				canvasTemp.drawBitmap(bmp,w_p*(float)807,h_p*(float)54,p);//增加图片到此组件上供显示
		            			}	
		            			else
		            			{
		            				if(compere.equals("guidesharp"))
		                			{
		                				bmp=getResizedBitmap("lovegame/light/guide_sharp.png", w_p,h_p);
		                				canvasTemp.drawBitmap(bmp,w_p*(float)547,h_p*(float)55,p);//增加图片到此组件上供显示
		                			}
		            				else
		            				{
		                				// Any other name is treated as an asset path and stretched
		                				// over the whole screen.
		                				bmp=getResizedBitmap(compere, picW,picH);
		                				canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
				    	            }	
		            			}	
		        			}	
		        		}
		        	}
		        }
		    }  
        }    
        // The say box is placed at layout point 20, 645.
        if(showSayBox==true)
        {
	        bmp=getResizedBitmap("lovegame/light/say_box.png", w_p,h_p);
	        canvasTemp.drawBitmap(bmp,w_p*(float)(20),h_p*(float)(645),p);//增加图片到此组件上供显示
        }
  
        // The composed bitmap is returned wrapped by bitmapToDrawable.
        return bitmapToDrawable(newb);
	}
	//构建舞台背景布景
	public Bitmap createStageBackBround(String stagebackgroundPic,int[][] people_light)
	{
		// Uses the same 1600x900 layout scaling as createStage.
		int picW=this.getScreenWidth();
		int picH=this.getScreenHeight();
	    float w_p=picW/(float)(1600);
		float h_p=picH/(float)(900);
		
		// Left x of each of the nine table slots in layout units; a row's first value picks one of
		// these, so it must be 0 to 8.
		int[] tableX={150,300,450,600,750,900,1050,1200,1350};
		int t_top=646;//上排桌子距离舞台最下端的高度
		
	    Bitmap   newb = Bitmap.createBitmap(picW, picH, Config.ARGB_8888);
	    Canvas canvasTemp   =   new   Canvas(newb);   
	    canvasTemp.drawColor(Color.TRANSPARENT);
	    Paint p   =   new   Paint();   
	    Bitmap bmp;
        // The backdrop is scaled to 1056x552 layout units and drawn at 270, 165, so it sits inside
        // the stage frame drawn next.
        if(stagebackgroundPic.equals("")==false)//如果有背景图片换背景图片的显示
	    {
	    	bmp=getResizedBitmap(stagebackgroundPic, (int)(1056*w_p),(int)(552*h_p));
	    	canvasTemp.drawBitmap(bmp,(float)(270)*w_p, (float)(165)*h_p, p);//增加图片到此组件上供显示
	    }
	    else
	    {
	    	bmp=getResizedBitmap("lovegame/stagebackground.png", (int)(1056*w_p),(int)(552*h_p));//默认背景图片
	    	canvasTemp.drawBitmap(bmp,(float)(270)*w_p, (float)(165)*h_p, p);//增加图片到此组件上供显示
	    } 
	    // The stage frame image is drawn at the origin over the backdrop.
	    bmp=getResizedBitmap("lovegame/light/stage.png", w_p,h_p);
        canvasTemp.drawBitmap(bmp,0,0,p);//增加图片到此组件上供显示
        
        Bitmap bmp_light;
        Bitmap bmp_table;
        Bitmap bmp_greenlight;
        Bitmap bmp_redlight;
        
        // The four images shared by all slots are scaled once here; the per-slot person and marker
        // images are loaded inside the loop.
        bmp_light=getResizedBitmap("lovegame/light/light.png", w_p,h_p);
        bmp_table=getResizedBitmap("lovegame/light/table.png", w_p,h_p);
        bmp_greenlight=getResizedBitmap("lovegame/light/greenlight.png", w_p,h_p);
        bmp_redlight=getResizedBitmap("lovegame/light/redlight.png", w_p,h_p);
        
        
        // people_light needs at least nine rows of two values: a table slot and a state.
        for(int i=0;i<9;i++)
        {
        	// Example: slot 2 gives table x 450, so the person is drawn at (450+18)*w_p, 374.4 on
        	// a 1280-wide screen, and its images are people3.png and 3.png.
        	int h=people_light[i][0];
        	int h_t=tableX[h];
        	float top,offset_x;
        	// State 1 adds an overhead light from the top edge, shifted 31 units left of the
        	// table.
        	if(people_light[i][1]==1)
        	{
        		top=0;
        		offset_x=-31;
        		bmp=bmp_light;
        		canvasTemp.drawBitmap(bmp,(h_t+offset_x)*w_p,top,p);//增加灯到此组件上供显示
        	}
        	// Person, then table, are drawn for every row, so the table covers the lower part of
        	// the figure.
        	top=(float)(584)*h_p;
        	offset_x=18;
        	bmp=getResizedBitmap("lovegame/light/people"+(h+1)+".png", w_p,h_p);
        	canvasTemp.drawBitmap(bmp,(h_t+offset_x)*w_p,top,p);//增加人到此组件上供显示
        	
	        top=(float)(t_top)*h_p;
        	bmp=bmp_table;
	        canvasTemp.drawBitmap(bmp,(float)(h_t)*w_p,top,p);//增加桌子到此组件上供显示
	        
        	
	        // State 1 also draws a green light on the table front.
	        if(people_light[i][1]==1)
        	{
        		top=(float)(697)*h_p;
        		offset_x=36;
	        	bmp=bmp_greenlight;
	        	canvasTemp.drawBitmap(bmp,(h_t+offset_x)*w_p,top,p);//增加绿灯到此组件上供显示
        	}
	        // State 0 draws a red light; any other state value draws neither light.
	        if(people_light[i][1]==0)
	        {
	        	top=(float)(598)*h_p;
	        	offset_x=-67;
	        	bmp=bmp_redlight;
	        	canvasTemp.drawBitmap(bmp,(h_t+offset_x)*w_p,top,p);//增加红灯到此组件上供显示
	        }

        	top=(float)(672)*h_p;
        	offset_x=38;
        	// The slot's number marker is drawn last, on top of the table.
        	bmp=getResizedBitmap("lovegame/light/"+(h+1)+".png", w_p,h_p);
        	canvasTemp.drawBitmap(bmp,(h_t+offset_x)*w_p,top,p);//增加标记到此组件上供显示
        }

        return newb;
	}
	
	//获得未亮灯的原因
	//第一个参数:表示那个人
	//第二个参数:题编号
	//第三个参数:问题中的答案编号	
	public String getUnlightReason(int propleNo,int questionno,int answerno)
	{
		// Stays null if no line matches or the file can't be read.
		String ret_value=null;
		try {
			InputStream instream=context.getAssets().open("lovegame/people_un_lightreason.txt");
			if (instream != null)
			{
				InputStreamReader  inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				//分行读取
				int isFound=0;
				// Lines have the form question#answer#person#text; reading stops after the first
				// match.
				while (( line = buffreader.readLine()) != null && isFound==0) {
					line=line.trim();
					String q,a,p;
					// Lines with fewer than three '#' separators are skipped; anything after the
					// third one, including further '#', is the returned text.
					int h=line.indexOf("#");
					if(h!=-1)
					{
						q=line.substring(0, h);
						line=line.substring(h+1);
						h=line.indexOf("#");
						if(h!=-1)
						{
							a=line.substring(0, h);
							line=line.substring(h+1);
							h=line.indexOf("#");
							if(h!=-1)
							{
								p=line.substring(0, h);
								line=line.substring(h+1);
								//编号相等
								if(p.equals(""+propleNo)&&q.equals(""+questionno)&&a.equals(""+answerno))
								{
									// Fields are compared as text, so "3#1#2#reason" matches
									// questionno 3, answerno 1, propleNo 2 and returns "reason"; a
									// padded field such as "03" won't match.
									isFound=1;
									ret_value=line;
								}
							}
						}		
					}
				}
			}

			// The stream is closed only when reading finishes without an exception.
			instream.close();

		} catch (FileNotFoundException e) {
			Log.d("TestFile", "The File doesn't not exist.");
		} catch (IOException e) {
			Log.d("TestFile", e.getMessage());
		}
		// Callers must handle null for "not found" as well as for read errors.
		return ret_value;
	}
	
	//以下函数与 网络连接状态有关 
	public boolean isNetworkConnected() {    
	    // Reports whether the active network is available, not whether it is connected.
	    if (context != null) {    
	    	ConnectivityManager mConnectivityManager = (ConnectivityManager) context    
	                .getSystemService(context.CONNECTIVITY_SERVICE);    
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();    
	        if (mNetworkInfo != null) {   
	           return mNetworkInfo.isAvailable();   
	        }    
	    }    
	    return false;    
	} 
	/**
	 * Checks the Wi-Fi network slot whether or not it is the active one.
	 */
	public  boolean isWifiConnected() { 
	    if (context != null) { 
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
	                .getSystemService(context.CONNECTIVITY_SERVICE); 
	        NetworkInfo mWiFiNetworkInfo = mConnectivityManager 
	                .getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
	        if (mWiFiNetworkInfo != null) { 
	           return mWiFiNetworkInfo.isAvailable(); 
	        } 
	    } 
	    return false; 
	} 
	/**
	 * Same as isWifiConnected for the mobile network type.
	 */
	public  boolean isMobileConnected() { 
	    if (context != null) { 
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context    
	                .getSystemService(context.CONNECTIVITY_SERVICE); 
	        NetworkInfo mMobileNetworkInfo = mConnectivityManager 
	                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	        if (mMobileNetworkInfo != null) { 
	            return mMobileNetworkInfo.isAvailable(); 
	        } 
	    } 
	    return false; 
	} 
	/**
	 * Returns the ConnectivityManager type constant of the active network when it is available.
	 */
	public   int getConnectedType() { 
	    if (context != null) { 
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context    
	                .getSystemService(context.CONNECTIVITY_SERVICE); 
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
	        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) { 
	           return mNetworkInfo.getType(); 
	        } 
	    } 
	    // -1 means no context, no active network, or one that isn't available.
	    return -1; 
	}
	
}
