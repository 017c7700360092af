/*
 * Compound view that inflates a layout holding a ring progress view, an icon and two text lines,
 * and forwards its setters straight to those children. Construction inflates first, looks the
 * children up, then applies the optional styled attributes, so the setters called from initView
 * rely on those lookups having run.
 */
package agree.agree.vhs.healthrun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velravo.vhs.healthrun.R;

public class EnterPriseHappinessView extends LinearLayout {

    public ImageView ivIcon;
    private TextView tvTop,tvBottom;
    public Drawable icon = null;
    private String top,bottom;
    public EnterPriseViewProgress progressNum;
    private OnClickListener onClickListener = null;


    private Context mContext;

    public EnterPriseHappinessView(Context context) {
        super(context);
        mContext = context;
        initView(context, null, 0);
    }

    public EnterPriseHappinessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EnterPriseHappinessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.agree_attr_enterprise_view, this, true);
        progressNum=(EnterPriseViewProgress)findViewById(R.id.epp_progress);
        ivIcon = (ImageView) findViewById(R.id.iv_attr_enterprisehappiness_icon);
        tvTop = (TextView) findViewById(R.id.tv_attr_enterprisehappiness_top);
        tvBottom= (TextView) findViewById(R.id.tv_attr_enterprisehappiness_bottom);

        // Indices 0, 1 and 2 are positions in the AgreeEnterPriseHappiness styleable array for
        // icon, top text and bottom text. The one-argument constructor passes null attrs, in which
        // case nothing is found and each null check leaves what the layout file set.
        TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.AgreeEnterPriseHappiness,defStyleAttr,0);
        if (a!=null){
            icon=a.getDrawable(0);
            if (icon!=null)setIconDrawable(icon);
            top=a.getString(1);
            if (top!=null)setTopText(top);
            bottom=a.getString(2);
            if (bottom!=null)setBottomText(bottom);
            a.recycle();
        }
    }
    /**
     * Forwards to the ring view, which throws on negative values and clamps values above its
     * maximum.
     */
    public void setProgressNum(int progressNum) {
        this.progressNum.setProgress(progressNum);
    }

    public void setIconDrawable(Drawable icon){
        ivIcon.setImageDrawable(icon);
    }
    public void setTopText(String s){
        tvTop.setText(s);
    }
    public void setBottomText(String s){
        tvBottom.setText(s);
    }
}
