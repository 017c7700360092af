/*
 * Activity base whose finish plays the push_right_in / push_right_out transition; onCreate only
 * hands the saved state to the framework.
 */
package com.quaravex.android.utils.uibase;

import android.app.Activity;
import android.os.Bundle;

import com.quaravex.android.utils.R;

public class BaseActivity extends Activity {

    private int dragState = 0;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
