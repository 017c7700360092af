/*
 * Drives the live screen of a sport session that the app and GpsSportService record. In onCreate
 * it either resumes a session that AppConfig already marks as running or starts a new one, then
 * schedules a one-second tick. Each tick posts message 1 to uiHandler, which reads shared session
 * state on the App singleton (distance, calories, accuracy, track points) to refresh the text
 * views and redraw the map. Broadcasts from the service arrive in alertReceiver; speed and
 * weak-GPS dialogs are held back while the activity is paused and shown again in onResume.
 * confirmFinish ends the session, stops the service, can start a background upload, and opens
 * SportCompletedActivity.
 */
package velravo.vhs.healthrun.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.util.ActionUploader;
import velravo.vhs.healthrun.util.DateUtils;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.NetworkUtil;
import velravo.vhs.healthrun.util.TagLogger;
import velravo.vhs.healthrun.entity.Summary;
import velravo.vhs.healthrun.msgshow.UndoBarController;
import velravo.vhs.healthrun.services.GpsSportService;

public class InMotionActivity extends Activity implements View.OnClickListener, UndoBarController.UndoListener {
    private static final TagLogger logger = LoggerProvider.getLogger();
    /**
     * Counts ticks; onCreate seeds it from the session start time when resuming. It is compared
     * only against lastAlertElapsed for the locating timeout, while the displayed time comes from
     * the wall clock.
     */
    private int elapsedSeconds = 0;
    private App app;
    private String userType = "";
    private TextView timeText;
    private TextView missionText;
    private TextView calorieText;
    private TextView paceText;
    private TextView distanceIntText;
    private TextView distanceDecText;
    private ImageView stepIcon;
    private ImageView raceTypeIcon;
    private ImageView gpsSignalIcon;
    private RelativeLayout modeLayout;
    private Button finishButton;
    private Button backButton;
    private TextView statusText;
    private Button cameraButton;
    private LinearLayout locatingLayout;
    private TextView locatingSuccessText;
    private DecimalFormat distanceFormat;
    private String memberId;
    private String syncTag;
    /**
     * True while the 180-second locating timeout is still armed. It is set in onCreate and cleared
     * when a GPS fix arrives or when the timeout message has been shown.
     */
    private Boolean alertPending = false;
    private Polyline routeLine;
    private MapView mapView;
    private AMap map;
    private UiSettings uiSettings;
    private SharedPreferences userPrefs;
    private ScheduledExecutorService scheduler;
    private MediaPlayer mediaPlayer;
    private ActionUploader uploader;
    private ActionLstDao sportDataManager;
    /**
     * Formats the wall-clock time put into the speed alert text.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private int goalType;
    private float goalValue;
    private int goalCount;
    private Dialog speedAlertDialog;
    private IntentFilter receiverFilter;
    /**
     * Set to DateUtils.getToday() each time onCreate runs; being static, it stays readable from
     * other classes after this activity is gone.
     */
    public static String sportDate;
    /**
     * Tick count at which the locating timeout started. onCreate sets it equal to elapsedSeconds,
     * so the timeout always counts from when the screen was created.
     */
    private long lastAlertElapsed;
    /**
     * When true, the next tick that has a GPS fix zooms the map to level 16 and then clears this
     * flag. onResume sets it again so the view zooms back in after returning, and onPause clears
     * it.
     */
    private boolean autoZoom = true;
    /**
     * Set when a weak-GPS broadcast arrives while paused; onResume shows the dialog only if
     * GpsSportService.alertAvailable is still true.
     */
    private boolean lowAccAlertPending = false;
    /**
     * Set when a speed broadcast arrives while paused; onResume then shows the dialog already held
     * in speedAlertDialog.
     */
    private boolean speedAlertPending = false;
    /**
     * True between onPause and the end of onResume; both alert branches in alertReceiver check it
     * to decide whether to show a dialog now or defer it.
     */
    private boolean paused = false;
    /**
     * Copy of app.actionStartTime. Each tick measures the elapsed time from it, so the timer keeps
     * counting while ticks are not delivered.
     */
    private long startTimeMillis = 0;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Per-second refresh. It shows app.memberId in statusText, advances the timeout
                // counter, and rewrites time, calories, pace or steps, the GPS icon, distance, map
                // overlays and the finish button label.
                case 1:
                    statusText.setText(app.memberId);
                    float speed;
                    int actionTime;
                    int minutes;
                    int speed2;
                    int pace;

                    elapsedSeconds++;
                    // After more than 180 ticks without a fix (for example lastAlertElapsed 0 and
                    // elapsedSeconds 181), it hides the locating panel, disarms the timeout so it
                    // fires only once, and shows AppConfig.gpsFailMsg with a duration argument of
                    // 1000 * 10.
                    if (elapsedSeconds - lastAlertElapsed > 180 && alertPending) {
                        locatingLayout.setVisibility(View.GONE);
                        alertPending = false;
                        UndoBarController.showUndoBar(InMotionActivity.this,
                                AppConfig.gpsFailMsg,
                                InMotionActivity.this,
                                1000 * 10);
                    }
                    // Whole seconds since the session start from the wall clock. For example,
                    // 125500 ms elapsed gives 125, which DateUtils.formatDuration turns into the
                    // displayed string.
                    actionTime = (int) ((System.currentTimeMillis() - startTimeMillis) / 1000);
                    timeText.setText(DateUtils.formatDuration(actionTime));
                    calorieText.setText("" + app.calorie);
                    // mapType 3 shows pace per kilometre; any other type shows the step count.
                    // Example: sportDistance 2500 and sportTime 750 give 2.5 km, pace 300, minutes
                    // 5 and remainder 0, shown as 5′0″/km. Zero distance shows "0" and so avoids
                    // dividing by zero.
                    if (app.mapType == 3) {
                        if (app.sportDistance / 1000.0F > 0) {
                            speed = app.sportDistance / 1000.0F;
                            pace = (int) (app.sportTime / speed);
                            minutes = (int) Math.floor(pace / 60);
                            speed2 = (pace) % 60;
                            paceText.setText(minutes + "′" + speed2 + "″/km");
                        } else {
                            paceText.setText("0");
                        }
                    } else {
                        paceText.setText("" + app.stepNumber);
                    }
                    updateGpsIcon();
                    // The FLOOR rounding mode truncates rather than rounds: 1239 m gives 1.239,
                    // formatted "1.23", which is split into "1" for the integer view and ".23" for
                    // the decimal view. The views are only updated when the formatted text
                    // contains a dot.
                    String distance = distanceFormat.format(app.sportDistance / 1000.0F);
                    if (distance != null && distance.contains(".")) {
                        String[] strs = distance.split("[.]");
                        if (strs.length > 1) {
                            distanceIntText.setText(strs[0]);
                            distanceDecText.setText("." + strs[1]);
                        }
                    }
                    // A fix is available. It hides the locating panel, disarms the timeout, and
                    // centres the map on app.lastLatLng.
                    if (app.gpsStatus == 1) {
                        locatingLayout.setVisibility(View.GONE);
                        alertPending = false;
                        app.gpsStatus = 1;
                        // The zoom is applied once per autoZoom cycle, so the user can zoom freely
                        // between resumes while the map still follows the position on every tick.
                        if (autoZoom) {
                            map.moveCamera(CameraUpdateFactory.zoomTo(16));
                            autoZoom = false;
                        }
                        map.moveCamera(CameraUpdateFactory.changeLatLng(app.lastLatLng));
                        // The map is cleared and rebuilt on every tick: a position marker, a 25 m
                        // accuracy circle, and a red polyline through app.trackPoints if any
                        // points exist.
                        map.clear();
                        map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(app.lastLatLng).title("终点").icon(BitmapDescriptorFactory.
                                fromResource(R.drawable.marker_gps_me))
                                .perspective(true).draggable(true));
                        map.addCircle(new CircleOptions().center(app.lastLatLng).radius(25).strokeColor(Color.argb(100, 77, 203, 255)).fillColor(Color.argb(50, 77, 203, 255)).strokeWidth(5));
                        if (app.trackPoints.size() > 0) {
                            routeLine = map.addPolyline((new PolylineOptions()).addAll(app.trackPoints).width(10).setDottedLine(false).geodesic(false).color(Color.argb(255, 255, 0, 0)));
                        }
                    }
                    // The label is re-evaluated each tick because it depends on app.calorie, which
                    // changes during the session.
                    updateFinishButton();
                    break;
                // Sent from alertReceiver when the service reports its first location success. It
                // zooms in, shows AppConfig.gpsLocatedMsg and plays a location sound.
                case 4:
                    map.moveCamera(CameraUpdateFactory.zoomTo(16));
                    UndoBarController.showUndoBar(InMotionActivity.this,
                            AppConfig.gpsLocatedMsg,
                            InMotionActivity.this,
                            2);
                    // Releases the previous player before MediaPlayer.create replaces it, so the
                    // field holds only one live player.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(InMotionActivity.this, R.raw.location_sucussf);
                    mediaPlayer.start();
                    break;
                // Results posted by the upload thread in confirmFinish. They may arrive after this
                // activity has already called finish().
                case 501:
                    UndoBarController.showUndoBar(InMotionActivity.this,
                            "上传成功",
                            InMotionActivity.this,
                            2);
                    break;
                case 502:
                    UndoBarController.showUndoBar(InMotionActivity.this,
                            "上传失败",
                            InMotionActivity.this,
                            1);
                    break;
            }
        }
    };

    /**
     * Builds a dialog that cannot be cancelled with back; it must be dismissed through its button.
     * alertReceiver keeps it in speedAlertDialog until it is shown.
     */
    private Dialog buildSpeedAlert(String message) {
        return new AlertDialog.Builder(this).setCancelable(false).setTitle("超速提示").setMessage(message).setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            // Dismissing the alert sets app.running to false and clears the deferred flag.
            // onResume shows a deferred speed alert only while app.running is true.
            public void onClick(DialogInterface dialog, int which) {
                app.running = false;
                InMotionActivity.this.speedAlertPending = false;
            }
        }).create();
    }

    /**
     * Replaces the character at index offset - 1 with element. For example, insertAt("abcd", 2,
     * "X") gives "a" + "X" + "cd" = "aXcd". An offset larger than the length returns origin
     * unchanged, and offset 0 makes substring throw.
     */
    public static String insertAt(String origin, int offset, String element) {
        if (offset <= origin.length())
            return origin.substring(0, offset - 1) + element + origin.substring(offset, origin.length());
        return origin;
    }

    /**
     * Reuses the existing mediaPlayer: reset, then load the raw resource by file descriptor and
     * range, then prepare and start. When mediaPlayer is null it only closes the descriptor. Any
     * exception is printed and playback is skipped.
     */
    private void playMusic(int resourceId) {
        AssetFileDescriptor file = getResources().openRawResourceFd(resourceId);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            // The descriptor is closed only on the normal path, after the player has copied what
            // it needs in setDataSource.
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the photo as JPEG to external storage under HealthRun/<memberId>/<actionId>/ with a
     * timestamp filename, lowering the quality until the data is small enough. Errors are printed
     * and nothing is returned.
     */
    private void saveBitmap(Bitmap compressedBitmap) {
        try {
            // mkdirs creates every missing level, so the first photo of a session creates the
            // whole per-member and per-action folder chain.
            String fileFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HealthRun/";
            fileFolder = fileFolder + memberId + "/" + app.actionId + "/";
            new File(fileFolder).mkdirs();
            String filePath = fileFolder + DateUtils.getTimestamp() + ".jpg";
            FileOutputStream fos = new FileOutputStream(filePath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 100;
            compressedBitmap.compress(CompressFormat.JPEG, quality, bytes);
            // Integer division means the loop stops once the size is below 101 KB. Each pass
            // compresses at the current quality and then lowers it by 10. For example, a 300 KB
            // result at 100 is compressed again at 100, then at 90, 80 and so on until the size is
            // at most 100 KB.
            while (bytes.toByteArray().length / 1024 > 100) {
                bytes.reset();
                compressedBitmap.compress(CompressFormat.JPEG, quality, bytes);
                quality -= 10;
            }
            fos.write(bytes.toByteArray());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downsamples, straightens and saves a camera photo. It reads the bounds first, decodes at a
     * reduced size, rotates by the EXIF orientation, then hands the bitmap to saveBitmap.
     */
    private void processPhoto(String fileName) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight, so the size is read without loading the full image.
        bitmapOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, bitmapOptions);
        int inSampleSize = 1;
        int imageWidth = bitmapOptions.outWidth;
        int imageHeight = bitmapOptions.outHeight;
        // Landscape images are scaled against a 480 width and portrait images against an 800
        // height, with the ratio truncated. For example, 1920x1080 gives 1920/480 = 4 and
        // 1080x1920 gives int(2.4) = 2. Square images, or images under the limit, keep 1.
        if (imageWidth > imageHeight && imageWidth > 480f) {
            inSampleSize = (int) (bitmapOptions.outWidth / 480f);
        } else if (imageWidth < imageHeight && imageHeight > 800f) {
            inSampleSize = (int) (bitmapOptions.outHeight / 800f);
        }
        // Guards the truncated ratio so inSampleSize is never below 1.
        if (inSampleSize <= 0)
            inSampleSize = 1;
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(fileName, bitmapOptions);
        ExifInterface exif;
        try {
            exif = new ExifInterface(fileName);
            // -1 is the default when the tag is missing. The matrix then stays as the identity,
            // and the bitmap is still copied below without rotation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // Applies the rotation. If reading EXIF throws IOException, this line is skipped and
            // the unrotated downsampled bitmap is saved.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }
        saveBitmap(bitmap);
    }

    /**
     * Runs setup only while map is null, so calling it again after the map exists changes nothing.
     * setupLocation needs map to be assigned first.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            setupLocation();
            uiSettings = map.getUiSettings();
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setLogoPosition(0);
        }
    }

    /**
     * Enables the map's own location layer. It needs map to be non-null, which initMap guarantees.
     */
    private void setupLocation() {
        map.setMyLocationEnabled(true);
        map.setMyLocationType(1);
    }

    @SuppressLint("SimpleDateFormat")
    private void showWeakGpsAlert() {
        // Shows when the weak-signal period began, formatted as HH:mm from
        // GpsSportService.alertStartTime.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String time = sdf.format(new Date(GpsSportService.alertStartTime));
        String message = "您在" + time + "期间出现gps信号较弱情况，可能会影响您该段时间记录的里程和积分";
        new AlertDialog.Builder(this).setCancelable(false).setTitle("gps信号提示").setMessage(message).setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            // Confirming resets the service's start timestamp and records the confirmation time in
            // alertLastTime.
            public void onClick(DialogInterface dialog, int which) {
                GpsSportService.alertStartTime = 0;
                GpsSportService.alertLastTime = System.currentTimeMillis();
                dialog.dismiss();
            }
        }).show();
        // Cleared as soon as the dialog is shown, not when it is dismissed, so another broadcast
        // received before the user answers sees alertAvailable as false.
        GpsSportService.alertAvailable = false;
        lowAccAlertPending = false;
    }

    /**
     * Bands on app.accuracy: (0,10) picks icon 3, [10,20) icon 2, [20,30) icon 1, and anything
     * else, including zero and negatives, icon 0.
     */
    private void updateGpsIcon() {
        if (app.accuracy > 0 && app.accuracy < 10) {
            gpsSignalIcon.setImageDrawable(getResources().getDrawable(R.drawable.gps_singel_3));
        } else if (app.accuracy >= 10 && app.accuracy < 20) {
            gpsSignalIcon.setImageDrawable(getResources().getDrawable(R.drawable.gps_singel_2));
        } else if (app.accuracy >= 20 && app.accuracy < 30) {
            gpsSignalIcon.setImageDrawable(getResources().getDrawable(R.drawable.gps_singel_1));
        } else {
            gpsSignalIcon.setImageDrawable(getResources().getDrawable(R.drawable.gps_singel_0));
        }
    }

    /**
     * Shows the completion label when app.calorie is at least app.maxSpeed minus app.targetSteps;
     * otherwise it shows the abort label.
     */
    private void updateFinishButton() {
        if (app.calorie >= (app.maxSpeed - app.targetSteps)) {
            finishButton.setText("完　成");
        } else {
            finishButton.setText("中　止");
        }

    }

    /**
     * Shared by the back button, the finish button and the hardware back key. With fewer than two
     * records, or a null list, it stops the service and closes without asking or showing the
     * completion screen. Otherwise it asks for confirmation and then branches on network
     * availability.
     */
    private void confirmFinish() {
        if (app.records == null || app.records.size() < 2) {
            locatingLayout.setVisibility(View.GONE);
            stopService(new Intent(InMotionActivity.this, GpsSportService.class));
            finish();
        } else {
            // Only the confirm button ends the session; cancel just closes the dialog and the
            // session keeps running.
            new AlertDialog.Builder(InMotionActivity.this).setCancelable(false).setTitle("提示").setMessage("是否终止本次运动").setPositiveButton("确定终止", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // With a network, the user is asked whether to upload. Every confirming path
                    // disables the finish button, stops the tick, stops GpsSportService and opens
                    // SportCompletedActivity.
                    if (NetworkUtil.isNetworkAvailable(InMotionActivity.this)) {
                        // 提示用户是否上传本次运动数据
                        new AlertDialog.Builder(InMotionActivity.this).setTitle("温馨提示").setMessage("您要将本次运动数据上传云端吗？(需网络支持)").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 记录运动数据上传统计事件
                                StatService.onEvent(InMotionActivity.this, "sync_id", "运动数据上传");
                                dialog.dismiss();
                                finishButton.setEnabled(false);
                                // 先终止运动结束计时，并终止后台服务(后台定位)
                                if (scheduler != null) {
                                    scheduler.shutdown();
                                }
                                stopService(new Intent(InMotionActivity.this, GpsSportService.class));
                                // 批量上传网络线程
                                Thread sendThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 等待本地数据保存完成后再上传，每1秒检查一次
                                            SharedPreferences sp = getSharedPreferences("action_cache", Activity.MODE_PRIVATE);
                                            boolean isAddDataBase = sp.getBoolean("is_add_database", false);
                                            while (!isAddDataBase) {
                                                Thread.sleep(1000);
                                                isAddDataBase = sp.getBoolean("is_add_database", false);
                                            }
                                            logger.errorIfEnabled("sendDataByHttpClientPost Thread is start");
                                            // 批量上传运动数据
                                            String result = uploader.uploadActionData(InMotionActivity.this, syncTag, memberId, app.actionId + "", true, userType);
                                            // Only the result "8" counts as success: the action's
                                            // upload status is set to "1" and message 501 is
                                            // posted. Any other result, including null or an
                                            // exception, posts 502.
                                            if (result != null && result.equals("8")) {
                                                logger.infoIfEnabled("result为" + result);
                                                sportDataManager.updateUploadStatus(app.actionId + "", "1");
                                                Message msg = Message.obtain();
                                                msg.what = 501;
                                                uiHandler.sendMessage(msg);
                                            } else {
                                                logger.infoIfEnabled("result为" + result);
                                                Message msg = Message.obtain();
                                                msg.what = 502;
                                                uiHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Message failMsg = Message.obtain();
                                            failMsg.what = 502;
                                            uiHandler.sendMessage(failMsg);
                                        }
                                    }
                                });
                                sendThread.start();
                                // 运动计时结束之后，上传成功与失败均需要转向运动完成页
                                Intent intent = new Intent();
                                intent.setClass(InMotionActivity.this, SportCompletedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Declining the upload still ends the session the same way, but starts
                            // no thread.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 先终止运动结束计时，并终止后台服务(后台定位)
                                finishButton.setEnabled(false);
                                if (scheduler != null) {
                                    scheduler.shutdown();
                                }
                                stopService(new Intent(InMotionActivity.this, GpsSportService.class));
                                Intent intent = new Intent();
                                intent.setClass(InMotionActivity.this, SportCompletedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    } else {
                        // 先终止运动结束计时，并终止后台服务(后台定位)
                        finishButton.setEnabled(false);
                        if (scheduler != null) {
                            scheduler.shutdown();
                        }
                        stopService(new Intent(InMotionActivity.this, GpsSportService.class));
                        Intent intent = new Intent();
                        intent.setClass(InMotionActivity.this, SportCompletedActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Called from onResume. Once a session has run longer than 10,800,000 ms (3 hours), it marks
     * the service finished, plays a notice, stops the service and closes the sport activities
     * through the App. A zero sportStartTime skips the check.
     */
    private void checkThreeHours() {
        try {
            if (app.sportStartTime != 0L && (System.currentTimeMillis() - app.sportStartTime) > (3 * 60 * 60 * 1000)) {
                GpsSportService.sport_finish = true;
                GpsSportService.sport_semi = 1;
                playMusic(R.raw.alread_three_hours);
                stopService(new Intent(InMotionActivity.this, GpsSportService.class));
                app.finishSportActivities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scheduler thread and only posts message 1, so all view work stays on the
     * handler's thread.
     */
    private class TickRunnable implements Runnable {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

    }

    /**
     * Launches the system camera with an output file named test.jpg in the external storage root,
     * under request code 5. Deleting any old copy first makes sure the result is the new photo.
     */
    public void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        String strImgPath = Environment.getExternalStorageDirectory().getPath();
        String fileName = "test.jpg";
        File out = new File(strImgPath, fileName);
        if (out.exists()) {
            out.delete();
        }
        Uri uri = Uri.fromFile(out);
        intent.putExtra("output", uri);
        startActivityForResult(intent, 5);
    }

    /**
     * 获取屏幕的高度
     */
    private int screenHeight = 0;

    /**
     * Stores the display's height in pixels in screenHeight.
     */
    public void loadScreenHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result triggers processing of test.jpg, because requestCode is not
        // checked. The path is rebuilt to match the one openCamera used.
        if (resultCode == RESULT_OK) {
            String strImgPath = Environment.getExternalStorageDirectory().getPath();
            String fileName = "test.jpg";
            String fileNamePath = strImgPath + "/" + fileName;
            processPhoto(fileNamePath);
            Toast.makeText(this, "已拍照", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons lead to the same confirmation flow. modeLayout is registered as a listener
        // but falls through to default, so clicking it does nothing.
        switch (view.getId()) {
            case R.id.btn_back_in_motion:
                confirmFinish();
                break;
            case R.id.btn_finish_stop_in_motion:
                confirmFinish();
                break;
            case R.id.btn_camera_in_motion:
                openCamera();
                break;
            default:
                break;
        }

    }

    /**
     * Binds the views and map, then decides between resuming and starting. If
     * AppConfig.isRunning() is true, the timer and views are restored from App state; otherwise a
     * new session starts, stamped with the current time. Both paths then arm the locating timeout,
     * start the one-second tick and register the broadcast receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_motion);
        App.getInstance().addActivity(this);
        app = App.getInstance();
        loadScreenHeight();
        // Two fixed decimals, truncated downward, used to split the distance into integer and
        // decimal views.
        distanceFormat = new DecimalFormat("0.00");
        distanceFormat.setRoundingMode(RoundingMode.FLOOR);
        mapView = (MapView) this.findViewById(R.id.map_in_motion);
        // MapView must receive its lifecycle calls from the activity; onCreate here pairs with
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
        initMap();
        sportDataManager = ActionLstDao.getInstance(this);
        stepIcon = (ImageView) findViewById(R.id.raceDataStepIV);
        raceTypeIcon = (ImageView) findViewById(R.id.raceTypeIV);
        gpsSignalIcon = (ImageView) findViewById(R.id.gpsSingelIV);
        timeText = (TextView) findViewById(R.id.actionDataTimeTV);
        distanceIntText = (TextView) findViewById(R.id.distanceIntTV);
        distanceDecText = (TextView) findViewById(R.id.distanceDecTV);
        statusText = (TextView) findViewById(R.id.testTestView);
        calorieText = (TextView) findViewById(R.id.tv_burn_in_motion);
        paceText = (TextView) findViewById(R.id.actionDataStepTV);
        missionText = (TextView) findViewById(R.id.tv_everyday_mission_in_motion);
        modeLayout = (RelativeLayout) findViewById(R.id.layout_mode_in_motion);
        finishButton = (Button) findViewById(R.id.btn_finish_stop_in_motion);
        backButton = (Button) findViewById(R.id.btn_back_in_motion);
        cameraButton = (Button) findViewById(R.id.btn_camera_in_motion);
        locatingLayout = (LinearLayout) findViewById(R.id.pd_locating_in_motion);
        locatingSuccessText = (TextView) findViewById(R.id.tv_locating_success_then_sport);
        sportDate = DateUtils.getToday();
        modeLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        uploader = ActionUploader.getInstance(this, this);
        if (app.mapType == 3) {
            stepIcon.setImageDrawable(getResources().getDrawable(R.drawable.race_pace_icon));
            raceTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.race_page_bycel_icon));
        }
        userPrefs = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        memberId = userPrefs.getString("member_id", "");
        userType = userPrefs.getString("user_type", "");
        mediaPlayer = new MediaPlayer();
        // Resume path, for example after the activity was recreated during a running session.
        // Elapsed seconds come from app.actionStartTime: a start 90,500 ms ago gives 90.
        if (AppConfig.isRunning()) {
            elapsedSeconds = Long.valueOf((new Date().getTime() - app.actionStartTime) / 1000).intValue();
            logger.infoIfEnabled("new Date().getTime() 为" + new Date().getTime());
            logger.infoIfEnabled("app.start_time为" + app.actionStartTime);
            logger.infoIfEnabled("new Date().getTime() - app.start_time为" + (new Date().getTime() - app.actionStartTime));
            logger.infoIfEnabled("(new Date().getTime() - app.start_time)/1000为" + (new Date().getTime() - app.actionStartTime) / 1000);
            calorieText.setText("" + app.calorie);
            if (app.mapType == 3) {
                if (app.sportDistance / 1000.0F > 0) {
                    float speed = app.sportDistance / 1000.0F;
                    int pace = (int) (app.sportTime / speed);
                    int minutes = (int) Math.floor(pace / 60);
                    int second = (pace) % 60;
                    paceText.setText(minutes + "′" + second + "″/km");
                } else {
                    paceText.setText("0");
                }
            } else {
                paceText.setText("" + app.stepNumber);
            }
            String distance = distanceFormat.format(app.sportDistance / 1000.0F);
            updateGpsIcon();
            if (distance != null && distance.contains(".")) {
                String[] strs = distance.split("[.]");
                if (strs.length > 1) {
                    distanceIntText.setText(strs[0]);
                    distanceDecText.setText("." + strs[1]);
                }
            }
            timeText.setText(DateUtils.formatDuration(elapsedSeconds));
            // The locating panel stays visible until the service reports gpsStatus 1.
            if (app.gpsStatus == 1) {
                locatingLayout.setVisibility(View.GONE);
            } else {
                locatingLayout.setVisibility(View.VISIBLE);
            }
            if (app.stepNumber > 0) {
                locatingSuccessText.setVisibility(View.GONE);
            }
            // With a known last position, the map is redrawn immediately instead of waiting for
            // the first tick. Otherwise it zooms out to level 1.
            if (app.lastLatLng != null) {
                map.moveCamera(CameraUpdateFactory.zoomTo(16));
                map.moveCamera(CameraUpdateFactory.changeLatLng(app.lastLatLng));
                map.clear();
                map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(app.lastLatLng).title("终点").icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.marker_gps_me))
                        .perspective(true).draggable(true));
                map.addCircle(new CircleOptions().center(app.lastLatLng).radius(25).strokeColor(Color.argb(100, 77, 203, 255)).fillColor(Color.argb(50, 77, 203, 255)).strokeWidth(5));
                map.addPolyline((new PolylineOptions()).addAll(app.trackPoints).width(5).setDottedLine(false).geodesic(false).color(Color.argb(255, 255, 0, 0)));
            } else {
                map.moveCamera(CameraUpdateFactory.zoomTo(1));
            }
        } else {
            // New session. GPS status is reset so ticks do not draw until a fix arrives.
            app.gpsStatus = 0;
            locatingLayout.setVisibility(View.VISIBLE);
            locatingSuccessText.setVisibility(View.VISIBLE);
            app.actionStartTime = new Date().getTime();
            // The start timestamp also serves as the session's action id, which names the photo
            // folder and identifies the upload.
            app.actionId = app.actionStartTime;
            map.moveCamera(CameraUpdateFactory.zoomTo(1));
            elapsedSeconds = 0;
            AppConfig.setRunning(true);
            SummaryDao summaryDao = SummaryDao.getInstance(this);
            Summary summary = new Summary();
            // The member's voice setting defaults to "1" when it is empty or null. Only "1" plays
            // the locating sound.
            String flag = summaryDao.getSummary(memberId).getVoice();
            if (flag == null || flag.equals("")) {
                flag = "1";
            }
            if (flag.equals("1")) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(this, R.raw.location_doing);
                mediaPlayer.start();
            }
        }
        // Starting the timeout counter from the current tick count means the 180-second window is
        // measured from this onCreate on both paths.
        lastAlertElapsed = elapsedSeconds;
        startTimeMillis = app.actionStartTime;
        alertPending = true;
        goalType = app.targetSteps;
        goalValue = app.targetDistance;
        goalCount = app.targetCalorie;
        missionText.setText(app.actionTitle);
        // One tick per second, after an initial delay of one second. confirmFinish and onDestroy
        // shut it down.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new TickRunnable(), 1, 1, TimeUnit.SECONDS);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("NOTIFY");
        receiverFilter.addAction("SHOW_SPEED_ALERT");
        receiverFilter.addAction("SHOW_LOW_ACC_ALERT");
        // The receiver listens for the service's location notice, speed alerts and weak-GPS
        // alerts. The filter is kept in a field so that onDestroy knows whether registration
        // happened.
        receiverFilter.setPriority(1000);
        registerReceiver(alertReceiver, receiverFilter);
    }

    /**
     * Receives the service broadcasts on the main thread. Speed and weak-signal alerts are shown
     * at once or deferred when paused; the NOTIFY action forwards a location success as message 4.
     */
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("SHOW_SPEED_ALERT".equals(intent.getAction())) {
                String time = timeFormat.format(new Date());
                String string = "您在" + time + "速度超过了" + App.jogPace + "米/秒，超速的部分不会记录里程和积分";
                // mapType 3 quotes App.runPace as the limit; other types quote App.jogPace.
                if (app.mapType == 3)
                    string = "您在" + time + "速度超过了" + App.runPace + "米/秒，超速的部分不会记录里程和积分";

                try {
                    // A dialog is built only when none is held. While one is deferred, later speed
                    // broadcasts reuse it, so it keeps the time of the first one.
                    if (speedAlertDialog == null)
                        speedAlertDialog = buildSpeedAlert(string);

                    // After showing, the reference is dropped so the next speed event builds a
                    // fresh dialog with its own time.
                    if (!speedAlertDialog.isShowing()) {
                        if (paused)
                            speedAlertPending = true;
                        else {
                            speedAlertDialog.show();
                            speedAlertDialog = null;
                            speedAlertPending = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("SHOW_LOW_ACC_ALERT".equals(intent.getAction())) {
                try {
                    if (paused)
                        lowAccAlertPending = true;
                    else
                        showWeakGpsAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other action, in practice NOTIFY, counts only when the location_success
                // extra is 1; a missing extra defaults to 0 and is ignored.
                int code1 = intent.getIntExtra("location_success", 0);
                if (code1 == 1) {
                    Message msg1 = Message.obtain();
                    msg1.what = 4;
                    uiHandler.sendMessage(msg1);
                }
            }
        }
    };

    /**
     * Stops the tick, releases the player and detaches from the App's activity list, so no tick
     * posts to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (scheduler != null)
            scheduler.shutdown();

        App.getInstance().removeActivity(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // IllegalArgumentException, which is raised when the receiver is not registered, is
        // ignored so that teardown can continue.
        if (receiverFilter != null) {
            try {
                unregisterReceiver(alertReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * The back key opens the finish confirmation instead of closing the screen directly; all other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmFinish();
                returnValue = false;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Marks the screen as paused so that alerts are deferred, and stops the map from re-zooming
     * while the screen is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        autoZoom = false;
        StatService.onPageEnd(this, getString(R.string.in_motion));
        paused = true;
    }

    /**
     * Shows alerts deferred while paused, checks the three-hour limit, and only then clears
     * paused. Alerts that arrive during these steps are therefore still deferred.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        autoZoom = true;
        StatService.onPageStart(this, getString(R.string.in_motion));
        // 回到前台时补弹暂停期间推迟的提示框
        if (lowAccAlertPending && GpsSportService.alertAvailable) {
            showWeakGpsAlert();
        }

        // Shows the held speed dialog only while app.running is true; the dialog's own button sets
        // it to false.
        if (speedAlertPending && app.running) {
            speedAlertDialog.show();
            speedAlertDialog = null;
            speedAlertPending = false;
        }
        // The three-hour limit is checked each time the screen returns to the foreground, not on
        // every tick.
        checkThreeHours();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Required by UndoBarController.UndoListener; the bars shown here take no action on undo.
     */
    @Override
    public void onUndo(Parcelable token) {
    }
}
