/*
 * Stores downloaded bitmaps in a SQLite table keyed by image URL, as compressed bytes that are
 * decoded back on read. The table is created on first open. saveBitmap and loadBitmap each open a
 * database handle and close it once done on the normal path.
 */
package velravo.vhs.healthrun.club.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片文件缓存--使用sqlite
 * 
 */
public class ImageDbHelper extends SQLiteOpenHelper {
    
    private String tableName = "image_data";
    
public ImageDbHelper(Context context) {
    // Database file image_db at schema version 1; onUpgrade does nothing, so raising the version
    // keeps the existing table as it is.
    super(context, "image_db", null, 1);
}

private SQLiteDatabase getReadableDb() {
    return getReadableDatabase();
}

private SQLiteDatabase getWritableDb() {
    return getWritableDatabase();
}

@Override
public void onCreate(SQLiteDatabase db) {
    createTable(db);
}

private void createTable(SQLiteDatabase db) {
    StringBuffer sb = new StringBuffer();
    sb.append("create table if not exists ").append(tableName);
    // The URL is the primary key, so each URL has at most one row; SQLite does not enforce the
    // varchar length.
    sb.append("(img_url varchar(100) primary key,");
    sb.append("img_bitmap blob)");
    db.execSQL(sb.toString());
}

// 按图片地址后缀压缩Bitmap后存入数据库
public long saveBitmap(String imageUrl, Bitmap bitmap) {
    // Stays 0 when the URL or the bitmap is null, and nothing is written.
    long id = 0;
    if (imageUrl != null && bitmap != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The format comes from the text after the last dot: a.PNG gives PNG. A URL with no dot
        // yields the whole URL, which falls through to WEBP.
        String imageType = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
        if ("jpg".equalsIgnoreCase(imageType) || "jpeg".equalsIgnoreCase(imageType)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else if ("png".equalsIgnoreCase(imageType)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        }
        ContentValues values = new ContentValues();
        values.put("img_url", imageUrl);
        values.put("img_bitmap", baos.toByteArray());
        
        SQLiteDatabase wdb = getWritableDb();
        // Returns the new row id, or -1 if the insert fails, as it does for a URL already stored.
        id = wdb.insert(tableName, null, values);
        wdb.close();
    }
    return id;
}

public Bitmap loadBitmap(String imageUrl) {
    Bitmap bitmap = null;
    SQLiteDatabase rdb = getReadableDb();
    StringBuffer sb = new StringBuffer();
    sb.append("select img_bitmap from ");
    sb.append(tableName).append(" as a ");
    sb.append("where a.img_url=? ");
    try {
        Cursor cursor = rdb.rawQuery(sb.toString(), new String[]{imageUrl});
        // Only the first row is read; no match leaves the result null, as does any exception
        // below.
        if (cursor.moveToFirst()) {
            byte[] bits = cursor.getBlob(0);
            bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
        }
        cursor.close();
        rdb.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
    return bitmap;
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
}

}
