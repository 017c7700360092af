/*
 * Adapts ImageDbHelper to Volley's ImageLoader cache, so lookups and stores go straight to SQLite
 * through a fresh helper on each call.
 */
package velravo.vhs.healthrun.club.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片文件sqlite存储cache
 */
public class SqliteImageCache implements ImageLoader.ImageCache {
    
    private Context context;
    
    public SqliteImageCache(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap getBitmap(String key) {
        ImageDbHelper dbHelper = new ImageDbHelper(context);
        Bitmap bitmap = dbHelper.loadBitmap(key);
        return bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        ImageDbHelper dbHelper = new ImageDbHelper(context);
        Bitmap imageBitmap = dbHelper.loadBitmap(key);
        // Stores only when no row exists for the key, because the primary key would refuse a
        // second insert for the same URL.
        if (imageBitmap == null) {
            dbHelper.saveBitmap(key, bitmap);
        }
    }

}
