package velravo.vhs.healthrun.club.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import velravo.vhs.healthrun.app.App;

public class ClubImageLoader {
    
    private Context context;
    
    public ClubImageLoader(Context context) {
        this.context = context;
    }
    
    /**
     * 加载图片
     * 
     * @param imageUrl 图片路径
     * @param imageView 加载到界面的控件
     * 
     */
    public void loadImage(final String imageUrl, final ImageView imageView) {
        // Built on each call over the app-wide request queue. Between calls, images persist only
        // through the SQLite cache.
        ImageLoader imageLoader = new ImageLoader(
                App.getRequestQueue(), new SqliteImageCache(context));
        imageView.setTag(imageUrl);
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
            
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // onResponse can first arrive with a null bitmap before the download finishes.
                // Only a real bitmap for the view's latest URL is applied. Errors are ignored, so the
                // view keeps its current image.
                if (response.getBitmap() != null && imageView.getTag() == imageUrl) {
                    imageView.setImageBitmap(response.getBitmap());
                 }
            }
        });
    }

}
