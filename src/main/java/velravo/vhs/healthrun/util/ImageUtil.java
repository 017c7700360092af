package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtil {
	/*
	 * 把一张Bitmap图片转化为圆角的Bitmap 
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap){  
        int width=bitmap.getWidth();  
        int height=bitmap.getHeight();  
        float roundPx; 
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
        if (width<=height) {  
            // Portrait or square: the source is the top width-by-width square, and a corner radius
            // of half the side turns the rounded rectangle into a circle. Integer division makes a
            // 101 px width give a radius of 50.
            roundPx = width / 2;          
            top = 0;  
            bottom = width;  
            left = 0;  
            right = width;  
            height = width;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = width;  
            dst_bottom = width;  
        }else{  
            roundPx = height / 2;  
              
            // Landscape: equal strips are cut from both sides to keep the centred square. For
            // example, 400x300 gives a clip of 50, a source of 50..350 and a 300x300 output.
            float clip = (width - height)/2;  
            left = clip;  
            right = width-clip;  
            top = 0;  
            bottom = height;  
            width = height;  
              
            dst_left = 0;  
            dst_top = 0;  
            dst_right = height;  
            dst_bottom = height;  
        }  
        Bitmap roundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas=new Canvas(roundBitmap);  
        Paint paint=new Paint();  
        Rect src = new Rect((int)left,(int)top,(int)right,(int)bottom);  
        Rect dst = new Rect((int)dst_left,(int)dst_top,(int)dst_right,(int)dst_bottom);  
        RectF rectf=new RectF(dst);  
          
        paint.setAntiAlias(true);  
        // Starts from fully transparent pixels, so everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectf, roundPx, roundPx, paint);  
          
        // SRC_IN keeps bitmap pixels only where the circle was drawn. The circle must therefore be
        // drawn first; on the empty canvas this draw would leave nothing visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, src, dst, paint);  
          
        return roundBitmap;   	
	}
	/**
	 * 根据URI获取其指向的图片在SD卡中的物理位置（处理从相册中查找）
	 */
	public static String getPathFromCursor(Activity activity, Uri uri){
		String path = "";
		String[] projection = {MediaStore.Images.Media.DATA};
		// managedQuery ties the cursor to the activity's lifecycle. The result stays an empty
		// string when the cursor is null or has no rows.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
		}
		return path;
	}
	/**
	 * 处理使用从SD卡中查找的情况来替换URI
	 */
	public static String uriToPath(Uri uri)
	{
		String filePath = null;
		String uriPath = Uri.decode(uri.toString());
		String pre1 = "file://" + "/sdcard" + File.separator;
		String pre2 = "file://" + "/mnt/sdcard" + File.separator;

		if (uriPath.startsWith(pre1)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + uriPath.substring(pre1.length());
		}else if (uriPath.startsWith(pre2)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + uriPath.substring(pre2.length());
		}
		return filePath;
	}
}
