/*
 * Syncs a member's data when the network is available. It shows a status line, then on a
 * background thread uploads each unuploaded action, fetches the server summary and, when the
 * result is "8", pulls the member's actions. The outcome goes to main_handler as what 5 on the
 * success paths and 4 otherwise. App's sportStarted flag serves as the busy flag, so a sync thread
 * starts only while it is clear. Without a network, an undo bar shows the network error hint.
 */
package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.step.StepCounter;

/**
 * 同步所有数据，并通知主页显示结果
 *
 */
public class SyncController {
	/**
	 * 同步本地和服务器原数据，并通知用户
	 */
	public static void syncAndNotify(final Activity activity,
			final TextView sync_status_view,
			final RelativeLayout sync_status_layout,
			final Handler main_handler, final String memberId,
			final String upload_url, final String record_url,
			final String fetch_url, final boolean readOnly,
			final String userToken) {
		if (NetworkUtil.isNetworkAvailable(activity) == true) {
			showStatus(sync_status_view, sync_status_layout, "同步中...");
			// This unlocked check only avoids starting a thread. The thread re-checks and sets the
			// flag under App's lock, so of two racing threads only one syncs.
			if (!App.getInstance().isSportStarted()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (App.getInstance()) {
							// This return comes before the try, so a thread that lost the race
							// does not clear the winner's flag in finally.
							if (App.getInstance().isSportStarted()) return;
							App.getInstance().setSportStarted(true);
						}
						try {
							// Gives this new worker thread a looper, so Handlers created on it
							// during the sync can be constructed.
							Looper.prepare();
							
							Context context = App.getInstance()
									.getApplicationContext();
							ActionUploader actionUploader = ActionUploader
									.getInstance(context, activity);
							//强制写一次计步传感器
							StepCounter stepCounter = StepCounter.getInstanceFromApp();
							if (stepCounter != null) stepCounter.flushStepsNow();
							
							//确保写入数据库
							Thread.sleep(500);
							
							// 上传未上传的运动数据
							ActionLstDao dao2 = ActionLstDao
									.getInstance(context);
							ArrayList<String> no_upload_action = dao2.listUnuploadedActionIds(memberId);
							if (no_upload_action.size() > 0) {
								for (int i=0; i<no_upload_action.size(); i++){
									String uploadStatus = actionUploader
											.uploadActionData(context,
													upload_url, memberId,
													no_upload_action.get(i),
													readOnly,
													userToken);
									// Only the status "8" marks an action uploaded ("1"). Any
									// other result leaves it "0" for the next sync.
									if (uploadStatus != null
											&& uploadStatus.equals("8")) {
										dao2.updateUploadStatus(no_upload_action.get(i)+"", "1");
									}
								}
							}
							// "8" pulls all actions and reloads the step record before reporting
							// 5. "7" reports 5 without pulling. Null or any other value reports 4.
							String summaryFetchResult = SummaryFetcher.fetchSummary(record_url, memberId, context);
							if(summaryFetchResult != null){
								if(summaryFetchResult.equals("8")){
									// A null result from syncMemberActions counts as failure and
									// reports 4.
									if (ActionSync.syncMemberActions(context, fetch_url, memberId) != null) {
										StepCounter.getInstance(activity).getRecord();
										Message mesg = Message.obtain();
										mesg.what = 5;
										main_handler.sendMessage(mesg);
									} else {
										Message mesg = Message.obtain();
										mesg.what = 4;
										main_handler.sendMessage(mesg);
									}
								}else if(summaryFetchResult.equals("7")){
									Message mesg = Message.obtain();
									mesg.what = 5;
									main_handler.sendMessage(mesg);
								}else{
									Message mesg = Message.obtain();
									mesg.what = 4;
									main_handler.sendMessage(mesg);
								}
							}else{
								Message mesg = Message.obtain();
								mesg.what = 4;
								main_handler.sendMessage(mesg);
							}
						} catch (Exception e) {
							// Any failure during the upload or fetch steps is reported as 4,
							// instead of killing the thread silently.
							e.printStackTrace();
							Message mesg = Message.obtain();
							mesg.what = 4;
							main_handler.sendMessage(mesg);
						}finally{
							// Runs on every exit from the try, including exceptions, so a failed
							// sync does not block later ones.
							App.getInstance().setSportStarted(false);
						}
					}
				}).start();
			}
		} else {
			// No network: no thread starts and the status line is not changed.
			UndoBarController.showUndoBar(activity,
					AppConfig.netErrorHint, 1);
		}
	}

	private static void showStatus(TextView sync_status_view,
			RelativeLayout sync_status_layout, String status_text) {
		sync_status_view.setText(status_text);
		sync_status_layout.setVisibility(View.VISIBLE);
	}
}
