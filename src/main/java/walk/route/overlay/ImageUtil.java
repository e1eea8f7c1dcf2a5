/*
 * Compresses a bitmap to JPEG bytes at a chosen quality, and holds the file prefix and
 * external-storage folder for images.
 */
package walk.route.overlay;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil 
{	
	public static String imagePrefix = "img_";
	/**
	 * 存图路径
	 */
	public static String imagePath = Environment.getExternalStorageDirectory()  +"/uJob/image/";
	
	/**
	 * 将Bitmap转化成byte 图像压缩
	 */
	public byte[] decodeImage(Bitmap img,int quality)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality runs from 0 to 100, and lower values give fewer bytes.
		img.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		byte[] imageBuffer = baos.toByteArray();
		Log.e("imageBuffer.length",imageBuffer.length + " ");
		try 
		{
			baos.close();	
		} 
		catch (IOException e) 
		{
			// A close failure is only printed, so the bytes are still returned.
			e.printStackTrace();
		}
		return imageBuffer;
	}
}
