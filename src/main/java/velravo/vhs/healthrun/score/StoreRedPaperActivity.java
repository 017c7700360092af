/*
 * Shows the red-paper start screen and dispatches taps on its three controls. Back closes the
 * screen, the my-red-paper button opens ScoreMyRedPaperActivity, and the begin image opens
 * RedPaperInsertScoreActivity. The activity adds itself to the App singleton in onCreate and
 * removes itself in onDestroy, so each registration has a matching removal.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

public class StoreRedPaperActivity extends Activity implements View.OnClickListener
{
    private Button backButton;
    private Button myRedPaperButton;
    private ImageView beginSendRedPaperImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_red_paper_begin);
        // This registration is paired with the removeActivity call in onDestroy; if one is
        // changed, the other must be changed with it.
        App.getInstance().addActivity(this);

        backButton = (Button) findViewById(R.id.btn_back_to_score_main);
        myRedPaperButton = (Button) findViewById(R.id.btnMyRedPaper);
        beginSendRedPaperImage = (ImageView) findViewById(R.id.beginSendRedPaperBtn);

        // All three views share this activity as their listener, so onClick has to tell them apart
        // by view id.
        backButton.setOnClickListener(this);
        beginSendRedPaperImage.setOnClickListener(this);
        myRedPaperButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        App.getInstance().removeActivity(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any view other than the three registered ids fall through the switch and do
        // nothing.
        switch (v.getId())
        {
            case R.id.btn_back_to_score_main:
                // Finishing returns to whatever screen started this one.
                this.finish();
            break;
            case R.id.btnMyRedPaper:
                Intent openMyRedPaperActivity = new Intent();
                openMyRedPaperActivity.setClass(StoreRedPaperActivity.this, ScoreMyRedPaperActivity.class);
                // This screen stays on the back stack underneath, so pressing back in the opened
                // screen returns here. Every tap starts a new instance.
                startActivity(openMyRedPaperActivity);
            break;

            case R.id.beginSendRedPaperBtn:
                Intent openRedPaperInsertScoreActivity = new Intent ();
                openRedPaperInsertScoreActivity.setClass(StoreRedPaperActivity.this, RedPaperInsertScoreActivity.class);
                startActivity(openRedPaperInsertScoreActivity);
            break;
        }
    }
}
