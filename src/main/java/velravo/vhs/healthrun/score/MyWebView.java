/*
 * A WebView that keeps its constructor Context in a field and, on every touch-down, scrolls its
 * content one pixel down and straight back before the usual touch handling.
 */
package velravo.vhs.healthrun.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 按下时先将内容滚动一像素再复原的 WebView
 */
public class MyWebView extends WebView {
      Context context;
      public MyWebView(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyWebView(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		this.context = context;
	}
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override  
	 public boolean onTouchEvent(MotionEvent event) {  
	     if(event.getAction() == MotionEvent.ACTION_DOWN){  
	         int oldY = getScrollY();  
	         // Both scrollTo calls finish before super.onTouchEvent, so the scroll position is
	         // unchanged when the event is handled.
	         scrollTo(getScrollX(), getScrollY()+1);  
	         scrollTo(getScrollX(), oldY);  
	     }  
	     return super.onTouchEvent(event);  
	 }  
	
}
