/*
 * Collects a point amount and a wish text for a points red packet, checks the amount, and passes
 * both to HealthFriendActivity. Each failed check shows an undo bar and stops before any
 * navigation. The activity registers with the App list in onCreate and removes itself in
 * onDestroy.
 */
package velravo.vhs.healthrun.score;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.activity.HealthFriendActivity;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.widget.ClearEditText;

/**
 * 发送积分红包页面
 */

public class RedPaperInsertScoreActivity extends Activity implements
		View.OnClickListener, UndoBarController.UndoListener {

	private Button backButton;
	private ImageView sendButton;
	private ClearEditText scoreEdit;
	private ClearEditText wishEdit;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back_to_score_main:
			finish();
			break;
		case R.id.beginSendRedPaperBtn: // 点击发送红包 跳出选择界面
			// Trimming lets " 30 " pass as 30.
			String score = scoreEdit.getText().toString().trim(); // 红包积分
			String wishString= wishEdit.getText().toString().trim(); // 祝语
			if (score==null || score.equals("")) {
				UndoBarController.showUndoBar(this, "积分不能为空", this,
						1);
				break;
			} else {
				try {
					// Accepts 1 through 5000 inclusive: "0" fails the minimum and "5001" fails the
					// maximum, while "12a" or a number past int range throws and shows the format
					// message. Each failure breaks out before the Intent is built.
					int i = Integer.parseInt(score);
					if (i < 1) { // 不能少于1分
						UndoBarController.showUndoBar(this, "积分最少不能少于1分", this,
								1);
						break;
					} else if (i > 5000) { // 不能多于5000分
						UndoBarController.showUndoBar(this, "积分最多不能多于5000分", this,
								1);
						break;
					}
				} catch (NumberFormatException e) {
					UndoBarController.showUndoBar(this, "积分格式不正确", this,
							1);
					break;
				}
			}
			intent = new Intent();
			// The trimmed text, not the parsed int, goes in "scoreNumber", and the wish may be
			// empty.
			intent.putExtra("isFromRedPaper", true);
			intent.putExtra("scoreNumber",score);
			intent.putExtra("zhuYu", wishString);
			intent.setClass(this, HealthFriendActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_red_paper_insert);

		App.getInstance().addActivity(this);
		backButton = (Button) findViewById(R.id.btn_back_to_score_main);
		scoreEdit = (ClearEditText) findViewById(R.id.socreET);
		wishEdit = (ClearEditText) findViewById(R.id.zhuYuET);
		sendButton = (ImageView) findViewById(R.id.beginSendRedPaperBtn);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * Required by UndoListener; undo-bar actions do nothing here.
	 */
	@Override
	public void onUndo(Parcelable token) {
	}

}
