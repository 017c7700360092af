/*
 * Shows a three-page image guide with one button per step. Each of the first two buttons hides
 * itself, reveals the next button and moves the pager to the next page; the third closes the
 * activity. onCreate looks up the pager and buttons, hooks all three buttons to this activity's
 * onClick, then loads the three drawables into the pager with this activity as its GuideInterface
 * callback.
 */
package agree.agree.vhs.healthrun.activity;

import agree.agree.vhs.healthrun.view.GuideHeaderViewPager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;

public class GuideCTActivity extends FragmentActivity implements GuideHeaderViewPager.GuideInterface, View.OnClickListener {

    GuideHeaderViewPager mGuideHeaderview;
    private List<Integer> guideS;
    private String userId;
    private Button bt01;
    private Button bt02;
    private Button bt03;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_activity_ct_guide);
        mGuideHeaderview = (GuideHeaderViewPager) findViewById(R.id.guide_headerview);
        bt01 = (Button) findViewById(R.id.bt_acg_01);
        bt02 = (Button) findViewById(R.id.bt_acg_02);
        bt03 = (Button) findViewById(R.id.bt_acg_03);
        bt01.setOnClickListener(this);
        bt02.setOnClickListener(this);
        bt03.setOnClickListener(this);
        initData();


    }

    /**
     * The order of the drawables sets the page order, so the setIndex values 1 and 2 in onClick
     * mean the second and third image here.
     */
    public void initData() {
        guideS = new ArrayList<Integer>();
        guideS.add(R.drawable.agree_test_home_start01);
        guideS.add(R.drawable.agree_test_home_start02);
        guideS.add(R.drawable.agree_test_home_start03);

        mGuideHeaderview.setImageUrls(guideS, ImageView.ScaleType.CENTER_CROP, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 轮播图的点击事件
     */
    @Override
    public void getIndex(int index) {
    }

    @Override
    public void onClick(View v) {
        // Each step leaves only the next button visible, so the buttons advance through the
        // sequence 01, 02, 03. Button 03 finishes the activity without changing the page.
        switch (v.getId()) {
            case R.id.bt_acg_01:
                bt01.setVisibility(View.INVISIBLE);
                bt02.setVisibility(View.VISIBLE);
                bt03.setVisibility(View.INVISIBLE);
                mGuideHeaderview.setIndex(1);
                break;
            case R.id.bt_acg_02:
                bt01.setVisibility(View.INVISIBLE);
                bt02.setVisibility(View.INVISIBLE);
                bt03.setVisibility(View.VISIBLE);
                mGuideHeaderview.setIndex(2);
                break;
            case R.id.bt_acg_03:
                GuideCTActivity.this.finish();
                break;
            default:
                break;
        }
    }
}
