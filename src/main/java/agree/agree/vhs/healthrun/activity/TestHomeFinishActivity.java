/*
 * Displays the assessment finished layout when created and adds nothing beyond the standard
 * activity lifecycle, including its empty onDestroy override.
 */
package agree.agree.vhs.healthrun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import velravo.vhs.healthrun.R;

public class TestHomeFinishActivity extends FragmentActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree_activity_home_finish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
