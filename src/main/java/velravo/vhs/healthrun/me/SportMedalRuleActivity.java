/*
 * Shows the medal rules screen, whose back button only finishes it; it is added to App in onCreate
 * and removed again in onDestroy.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

/**
 * Description:运动徽章规则界面<br/>
 */
public class SportMedalRuleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_medal_rule);

        // Looked up as a plain View, so any view type with this id in the layout can serve as the
        // back control.
        View backButton = findViewById(R.id.btn_back_sport_medal);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

}
