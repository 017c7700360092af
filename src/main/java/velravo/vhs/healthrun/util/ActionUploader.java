/*
 * Uploads one locally stored workout to the server as a multipart form and, for long qualifying
 * runs, then asks the server for a score. uploadActionData reads the workout row, its detail
 * records and its step records through the DAO singletons. It also collects image files from a
 * per-member, per-workout folder on external storage and posts everything with the photos keyed
 * photo1, photo2 and so on. The static fields are set by the first getInstance call and shared by
 * every later caller, and uploadScoreByRun relies on the cipher created there.
 */
package velravo.vhs.healthrun.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionDao;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.ActionStepDao;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.score.DesCipher;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActionUploader {
    private static Context context;
    private static Activity activity;
    private static String photoDir;
    private static DesCipher scoreCipher;
    private static String scoreResult;

    private static final TagLogger logger = LoggerProvider.getLogger();

    private static ActionUploader instance = null;

    private ActionUploader() {
    }

    /**
     * Only the first call builds the instance and stores the given context and activity; later
     * calls ignore their arguments. If the cipher constructor throws, the error is printed and
     * scoreCipher stays null.
     */
    public static ActionUploader getInstance(Context c, Activity act) {
        if(instance == null) {
            instance = new ActionUploader();

            context = c;
            scoreResult = "";
            activity = act;

            try {
                scoreCipher = new DesCipher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Sends the member id, encrypted by scoreCipher, and keeps the raw reply in scoreResult. Any
     * exception, including a network failure, is printed and swallowed, so the upload's own result
     * is unaffected.
     */
    private void uploadScoreByRun(String memberId){
        try {
            String tokenEncrypted = scoreCipher.encrypt(memberId);
            List<NameValuePair> nameValuePairs_score = new ArrayList<NameValuePair>();
            nameValuePairs_score.add(new BasicNameValuePair("member_id",tokenEncrypted));
            scoreResult = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
                    "http://api.example/index.php?m=TwoInterface&a=getScoreByRun", nameValuePairs_score);
            logger.infoIfEnabled("getScoreRedPaperByRun  scoreNumber "+scoreResult);
            if(scoreResult != null){
                scoreResult.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the singleton, so two uploads never build requests at the same time. It
     * returns the server's "result" string and throws when the post returns null or the reply is
     * not usable JSON.
     */
    public synchronized String uploadActionData(Context context, String reserved, String memberId, String actionId, boolean picFlag, String userType)throws Exception {
        String respVal = "";
        ActionLstDao actionLstDao = ActionLstDao.getInstance(context);
        ActionDao ad = ActionDao.getInstance(context);
        ActionStepDao asd = ActionStepDao.getInstance(context);

        //step 1, get action data by action ID
        ActionLst al = actionLstDao.getAction(memberId,actionId);

        // All row fields are copied out first, because they feed both the form fields and the
        // action_sign hash below.
        int actionMode = al.getAction_mode();
        String actionType = al.getAction_type();
        String testMethod = al.getTest_method();
        float distance = al.getDistance();
        int seconds = al.getSeconds();
        int calorie = al.getCalorie();
        int step = al.getStep();
        String startTime = al.getStart_time();
        int score = al.getScore();

        //Step 2, list photo file
        photoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HealthRun"
                + "/" + memberId + "/" + actionId;
        // Photos are looked up under HealthRun/<memberId>/<actionId>. When the finder returns
        // null, photoCount stays 0 and files stays empty, so photo_num goes out as "0" with no
        // file parts.
        ArrayList<String> fileList =  ImageFileFinder.listImageFiles(photoDir);
        int photoCount = 0;
        final List<File> files = new ArrayList<>();
        if(fileList != null) {
            photoCount = fileList.size();
            //file names list to file list
            for (int i = 0; i < photoCount; i++) {
                // Each name from the finder is joined back onto the folder path, and this order
                // decides the photoN numbering below.
                files.add(new File(photoDir + "/" + fileList.get(i)));
            }
        }

        //get details by action ID
        List<MixedRecord>actionDetails = new ArrayList<>();
        actionDetails = ad.getDetails(actionId);
        int detailCount = actionDetails.size();
        List<String> oper_num = new ArrayList<String>();
        List<String> text3_new = new ArrayList<String>();
        List<String> value1_new = new ArrayList<String>();
        List<String> value2_new = new ArrayList<String>();
        // Each detail record adds one entry at the same index to all four lists, with numbers
        // turned into text by concatenating them with an empty string.
        for(int i = 0; i < detailCount; i++){
            oper_num.add(""+actionDetails.get(i).getCount());
            text3_new.add(actionDetails.get(i).getText3());
            value1_new.add(actionDetails.get(i).getValue1() + "");
            value2_new.add(actionDetails.get(i).getValue2() + "");
        }

        //get step detail by action ID
        List<MixedCounter>actionSteps = new ArrayList<>();
        actionSteps = asd.listStepsByAction(actionId);
        int stepCount = actionSteps.size();
        List<String> st_numbers_str = new ArrayList<>();
        List<String> st_names_str = new ArrayList<>();
        List<String> st_levels_str = new ArrayList<>();
        for(int i = 0; i < stepCount; i++){
            st_numbers_str.add(""+actionSteps.get(i).getCount());
            st_names_str.add(actionSteps.get(i).getText3());
            st_levels_str.add(""+actionSteps.get(i).getLevel());
        }

        //step 3, set parameters for http request
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        Map<String, File> filesMap = new HashMap<>();
        nameValuePairs.add(new BasicNameValuePair("member_id", memberId));
        nameValuePairs.add(new BasicNameValuePair("action_id", actionId));
        nameValuePairs.add(new BasicNameValuePair("action_mode", actionMode+""));
        nameValuePairs.add(new BasicNameValuePair("action_type", actionType));
        nameValuePairs.add(new BasicNameValuePair("test_method", testMethod));
        nameValuePairs.add(new BasicNameValuePair("distance", distance+""));
        nameValuePairs.add(new BasicNameValuePair("seconds", seconds+""));
        nameValuePairs.add(new BasicNameValuePair("calorie", calorie+""));
        nameValuePairs.add(new BasicNameValuePair("step", step+""));
        nameValuePairs.add(new BasicNameValuePair("start_time", startTime));
        nameValuePairs.add(new BasicNameValuePair("score", score+""));
        nameValuePairs.add(new BasicNameValuePair("photo_num", photoCount+""));
        nameValuePairs.add(new BasicNameValuePair("user_type", userType));
        nameValuePairs.add(new BasicNameValuePair("source", "three"));
        // 添加 action_sign
        String appLoginPassword = context.getSharedPreferences("login_info", Context.MODE_WORLD_READABLE).getString("login_password", "");
        // The signature is added only when a login password is stored. It is CommonUtils.md5 of
        // memberId, actionId, step, distance and seconds concatenated in that order, followed by
        // CommonUtils.md5 of the password. For example, "12", "34", 500, 2.5f and 600 give
        // "12345002.5600" before the password hash.
        if(appLoginPassword != null && !appLoginPassword.isEmpty()) {
            String actSign = CommonUtils.md5(memberId+actionId+step+distance+seconds+CommonUtils.md5(appLoginPassword));
            nameValuePairs.add(new BasicNameValuePair("action_sign", actSign));
        }
        // 添加 action_sign END
        String version = App.getInstance().getAppVersion();
        nameValuePairs.add(new BasicNameValuePair("version", version));

        //file name and files
        if(files != null) {
            // The key carries the index (photo1, photo2, …), because a HashMap keeps no insertion
            // order.
            for (int i = 0; i < files.size(); i++) {
                String picPathName = files.get(i).getPath();
                logger.infoIfEnabled("服务类 图片路径Service _ PicPath =" + picPathName);
                String js_file = "photo" + (i + 1);
                filesMap.put(js_file, new File(files.get(i).getPath()));
            }
        }

        // The session limit is used for both timeouts, whereas the score call uses connectTimeout.
        String loginRespStr = HttpUtil.postWithFiles(AppConfig.maxSessionMillis,AppConfig.maxSessionMillis, "http://api.example/japi/actionLst/uploadSportData", nameValuePairs, filesMap);

        if (loginRespStr== null)
            throw new IllegalStateException("服务器状态异常");

        logger.infoIfEnabled("sendDataByHttpClientPost return from server is " + loginRespStr);
        // A body that is not JSON, or that lacks "result", throws JSONException out of this
        // method.
        JSONObject root = new JSONObject(loginRespStr);
        logger.errorIfEnabled(root.toString());
        respVal = root.getString("result");

        // The score request follows only result "8" with distance above 5.0, more than 1800
        // seconds and a type other than "4". For example, 5.2 and 2000 with type "1" qualify, but
        // exactly 5.0 does not.
        if("8".equals(respVal) && distance > 5.0f && seconds > 1800 && !actionType.equals("4")){
            uploadScoreByRun(memberId);
        }
        return respVal;
    }

}
