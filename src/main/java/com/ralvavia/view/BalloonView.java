/*
 * Draws balloon bitmaps that float up the screen while swaying sideways. setViewXY scatters nine
 * start points around the bottom edge, and LoadBalloomImage supplies the three bitmaps that onDraw
 * cycles through. moveBalloon runs a 30 ms handler loop that lifts every point by speed and
 * redraws, until the lowest balloon has passed the top. The drawing pass and the loop share both
 * lists, so both setup calls must come before the first draw or move.
 */
package com.ralvavia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.example.kidproject.R;

import java.util.ArrayList;
import java.util.Random;

public class BalloonView extends View {
	
	/** Paint 对象 */
    private Paint paint;
    
    private Handler handler;
   
    /** 气球滚动的速度 */
	private final float speed = 12f;
	/**
	 * Number of start points setViewXY creates; point i is drawn with bitmap i % 3, so each of the
	 * three images is used three times.
	 */
	private final int balloonNum = 9;
	
	/**
	 * Set true on the first loop tick and false when the loop ends; moveBalloon posts a new loop
	 * only while it is false.
	 */
	private boolean isMove;
	
	private  ArrayList<ViewXY> viewXYlist;   
    private  ArrayList<Bitmap> bmBalloom;
    private Random random;
	
	public BalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewXYlist = new ArrayList<ViewXY>();
		bmBalloom = new ArrayList<Bitmap>();
		paint = new Paint();
		handler = new Handler();
		random = new Random();
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	creatBalloon(canvas);
    	
    }
    
    /**
     * 描述：加载气球的图片
     */
    public void LoadBalloomImage(){
    	Resources r=this.getContext().getResources();
        
    	BitmapFactory.Options opts = new BitmapFactory.Options();  
    	Bitmap bm1 = BitmapFactory.decodeResource(r,R.drawable.qiqiu1,opts);   
    	Bitmap bm2 = BitmapFactory.decodeResource(r,R.drawable.qiqiu2,opts); 
    	Bitmap bm3 = BitmapFactory.decodeResource(r,R.drawable.qiqiu3,opts);
        
        bmBalloom.add(bm1);
        bmBalloom.add(bm2);
        bmBalloom.add(bm3);
    }
    
    
    /**
     * 描述：创建气球
     * @param canvas
     */
    private void creatBalloon(Canvas canvas){ 
    	
        Bitmap bmp;
        float left, top;
        
        int size = viewXYlist.size();
        
        for(int i=0; i < size; i++){
        	bmp = bmBalloom.get(i%3);
        	//用余弦让气球有左右摆动的效果
        	top = viewXYlist.get(i).viewY;
        	// Sideways sway of up to 150 px, driven by height: at top 0 the offset is +150, at top
        	// 400 it is 150·cos(1) ≈ 81, and near top 628 it crosses zero.
        	left = (float) (150 * Math.cos(top / 400)) + viewXYlist.get(i).viewX;
            canvas.drawBitmap(bmp,left,top,paint);
        }
    }
    
    /**
     * 描述：气球开始运动
     */
    private void startMove(){
    	
    	int listSize = viewXYlist.size();
    	
    	for(int i=0;i < listSize;i++){
    		viewXYlist.get(i).viewY -= speed; 
    	}
    	invalidate();
    }  
    
    
    public void moveBalloon(){
    	if(!isMove){
    		handler.postDelayed(new Runnable(){ 
    			
    			public void run() { 
    				int index = getMaxViewYIndex();
    				// The loop ends only when even the balloon with the largest y has risen past
    				// -130, so every bitmap is above the top edge.
    				if(viewXYlist.get(index).viewY < -130){ 
    					isMove = false;
    				}else{
    					isMove = true;
    					startMove();   
    					handler.postDelayed(this, 30); 
    				}
    			}
    			
    		}, 30);
    	}
    }
    
    public void setViewXY(Context context){
    	DeviceSize ds = new DeviceSize(context);
    	if(viewXYlist.size() != 0){
    		viewXYlist.clear();
    	}
    	
        for(int i=0; i < balloonNum; i++){
        		// x lies in 50 .. width-151; on a 1080 px screen that is 50..929.
        		float viewX = random.nextInt(ds.getDeviceWidth()-200)+50;
        		// y lies in height-199 .. height+200, so most balloons start below the visible
        		// bottom.
        		float viewY = ds.getDeviceHeight() - random.nextInt(400) + 200;
        		ViewXY vxy = new ViewXY(viewX, viewY);
        		viewXYlist.add(vxy);
        }
        
    }
    
    /**
   	 * 气球九个，又在屏幕底部，所以需要有一个算法确定y值在view的坐标系中最大的一个气球所对应的下标
   	 * @return index of the max y of viewXYlist array
   	 */
   	private int getMaxViewYIndex() {
   		int size = viewXYlist.size();
   		
   		float[] value = new float[size];
   		for(int i=0;i< size;i++){
   			value[i] = viewXYlist.get(i).viewY;
   		}
   		
   		// Seeded from element 0, so the list must not be empty; on ties the lowest index is kept.
   		float max = value[0];
   		int maxIndex = 0;
   		
   		for(int i =0, length= value.length; i<length; i++ ) {
   			if(value[i] > max) {
   				max = value[i];
   				maxIndex = i;
   			}
   		}
   		return maxIndex;
   	}
    
    private class ViewXY{
    	float viewX;
    	float viewY;
    	
    	public ViewXY(float x,float y){
    		this.viewX = x;
    		this.viewY = y;
    	}
    }

	public boolean isMove() {
		return isMove;
	}
}
