/*
 * Shows one drawable from a list at a time in a single full-size ImageView. setImageUrls stores
 * the list and the click listener, then shows index 0. After that, setIndex swaps the image, and a
 * click reports whichever index is current at that moment.
 */
package agree.agree.vhs.healthrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页图片：一次显示一张，setIndex 切换，点击图片把当前序号交给 GuideInterface。
 */
public class GuideHeaderViewPager extends FrameLayout {

    public interface GuideInterface {
        void getIndex(int index);
    }

    private final ImageView imageView;
    private List<Integer> drawableIds;
    private int index;

    public GuideHeaderViewPager(Context context) {
        this(context, null);
    }

    public GuideHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Must be called before setIndex, because setIndex reads drawableIds. An empty list throws at
     * setIndex(0).
     */
    public void setImageUrls(List<Integer> drawableIds, ImageView.ScaleType scaleType, final GuideInterface guideInterface) {
        this.drawableIds = drawableIds;
        imageView.setScaleType(scaleType);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is read at click time, so the listener reports the latest setIndex value,
                // not the one in effect when the listener was set.
                guideInterface.getIndex(index);
            }
        });
        setIndex(0);
    }

    /**
     * There is no bounds check, so index must be a valid position in drawableIds.
     */
    public void setIndex(int index) {
        this.index = index;
        imageView.setImageResource(drawableIds.get(index));
    }
}
