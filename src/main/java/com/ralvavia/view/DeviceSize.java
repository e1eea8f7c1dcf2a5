/*
 * Reads the screen's pixel size and density once, at construction, from the application context's
 * display metrics. It uses them to report width, height and dp-to-pixel values, and to size a
 * given view's layout width or height as a fraction of a reference pixel value.
 */
package com.ralvavia.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * - 获取设备屏幕的大小数值
 * - 为指定的view设置不同方向上的宽高
 *
 */
public class DeviceSize {
	
	private Context mContext;
	private DisplayMetrics dm;
	
	public DeviceSize(Context context){
		mContext = context;
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
	}
	
    /**
     * 描述：获取屏幕像素宽度
     * @return pixel
     */
    public int getDeviceWidth(){
    	return dm.widthPixels;
    }
    
    /**
     * 描述：获取屏幕像素长度.
     * @return pixel
     */
    public int getDeviceHeight(){
    	return dm.heightPixels;
    }
    
    /**
     * 描述：获取状态栏的高度（像素）
     * @return pixel
     */
    public int getStatusBarHeight(){

		int statusBarHeight = 0;
    	
		// Looks up the status bar dimension through the internal resource class by reflection; any
		// failure is printed and leaves the result at 0.
		try {  
			
		    Class<?> c = Class.forName("com.android.internal.R$dimen");  
		    Object dimens = c.newInstance();  
		    Field field = c.getField("status_bar_height");  
		    int resId = Integer.parseInt(field.get(dimens).toString());  
		    statusBarHeight = mContext.getResources(). getDimensionPixelSize(resId);   	
		    
		} catch (Exception e1) {  
			
		    e1.printStackTrace();  
		}  
		
		return statusBarHeight;
    }
    
    /**
     * 描述：为指定view设置自定义宽度
     * @param view - 需要设置的view
     * @param aim - 参照对象（pixel）
     * @param rate - 比例值（相对参照对象）
     */
    public void setViewWidth(View view,int aim,double rate){
    	
    	// The view must already carry layout params; for example, aim 1080 with rate 0.5 sets
    	// width 540, and fractions are truncated.
    	ViewGroup.LayoutParams params = view.getLayoutParams();
    	
    	params.width = (int) (aim * rate);
    	
    	view.setLayoutParams(params);
    	
    }
    
    /**
     * 描述：为指定view设置自定义高度
     * @param view - 需要设置的view
     * @param aim - 参照对象（pixel）
     * @param rate - 比例值（相对参照对象）
     */
    public void setViewHeight(View view,int aim,double rate){
    	
    	ViewGroup.LayoutParams params = view.getLayoutParams();
    	
    	params.height = (int) (aim * rate);
    	
    	view.setLayoutParams(params);
    	
    }
    
    /**
     * 描述：根据手机屏幕密度将距离转换为像素值
     * @param value 距离值
     * @return value - 转化为像素后的值
     */
    public int getValue(final int value){
    	
    	float density = dm.density;
    	
        // Truncates, so 90 at density 2.75 gives 247.
        return (int)(value * density);
    }
}
