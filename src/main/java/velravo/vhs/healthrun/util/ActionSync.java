/*
 * Downloads a member's exercise history from the server and mirrors it into the local database.
 * syncMemberActions posts the action ids already stored locally. When the JSON reply's result is
 * "8", it overwrites the member's summary and then handles each returned action in turn. For each
 * one it removes a clashing local test record, inserts the action, batch-stores its GPS and step
 * detail rows, and starts a background thread that fetches its photos into a per-member folder.
 * The static DAO and path fields are reassigned by every call and read by those threads, and
 * isWithin keeps photo writes inside that folder.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionDao;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.ActionStepDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.ActionLst;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.entity.Summary;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActionSync {

    private static final TagLogger logger = LoggerProvider.getLogger();
    /**
     * Assigned at the start of every sync, then reused in the same call for the recent-test
     * lookup, deletions and inserts.
     */
    private static ActionLstDao actionDao;
    private static SummaryDao summaryDao;
    /**
     * These DAOs are assigned only inside the result "8" branch, just before the action loop uses
     * them.
     */
    private static ActionDao actionDetailDao;
    private static ActionStepDao stepDetailDao;

    /**
     * Member folder on external storage, ending in a separator so an action id can be appended
     * directly; for member "m1" it is <external>/HealthRun/m1/.
     */
    private static String localDir;
    /**
     * Photo download threads read this field when they run rather than copying it, so it must be
     * set before any thread starts.
     */
    private static String photoBaseUrl;

    /**
     * Returns the server's "result" string, which the caller checks. The local database changes
     * only when it is "8". A missing response throws IllegalStateException, and missing JSON keys
     * or unparsable numbers propagate as exceptions, leaving earlier writes in place.
     */
    public static String syncMemberActions(Context context, String urlPath, String memberId) throws Exception {

        long allstartTime = System.currentTimeMillis();
        localDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HealthRun/" + memberId + "/";
        photoBaseUrl = "http://files.example/VHS-RUN/uploads/action/";

        String result = null;

        actionDao = ActionLstDao.getInstance(context);
        // These ids go to the server with the request.
        List<String> actionIds = actionDao.listActionIds(memberId);

        // 构建提交参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("member_id", memberId));
        params.add(new BasicNameValuePair("page_div", "1"));
        logger.errorIfEnabled("path = " + urlPath);
        logger.errorIfEnabled("member_id = " + memberId);
        // Produces indexed keys action_id[0], action_id[1] and so on, one per locally stored id;
        // with no local ids only member_id and page_div are sent.
        for (int i = 0; i < actionIds.size(); i++) {
            params.add(new BasicNameValuePair("action_id[" + i + "]", actionIds
                    .get(i)));
        }
        // 提交
        String json = HttpUtil.post(AppConfig.maxSessionMillis, AppConfig.maxSessionMillis, urlPath,
                params);
        // HttpUtil.post returns null both for a non-200 status and for any exception, so both
        // cases end here.
        if (json == null) {
            // 请求失败或服务器无响应
            throw new IllegalStateException("服务器状态异常");
        }
        logger.errorIfEnabled("down time = " + Long.toString(System.currentTimeMillis() - allstartTime));

        // getString throws when "result" is absent, so a reply without it aborts the sync before
        // any database write.
        JSONObject jsonObj = new JSONObject(json);
        result = jsonObj.getString("result");
        long dbstartTime = System.currentTimeMillis();
        // 判断返回码
        if (result != null && result.equals("8")) {
            JSONObject actionSummaryObj = jsonObj
                    .getJSONObject("action_summary");
            String rank = actionSummaryObj.getString("rank");
            String score = actionSummaryObj.getString("score");
            String experience = actionSummaryObj.getString("experience");
            String honor_num = actionSummaryObj.getString("honor_num");
            String honor_action_times = actionSummaryObj
                    .getString("honor_action_times");
            String honor_action_distance = actionSummaryObj
                    .getString("honor_action_distance");
            String distance = actionSummaryObj.getString("distance");
            String seconds = actionSummaryObj.getString("seconds");
            String calorie = actionSummaryObj.getString("calorie");
            String step = actionSummaryObj.getString("step");
            String times = actionSummaryObj.getString("times");

            summaryDao = SummaryDao.getInstance(context);
            actionDetailDao = ActionDao.getInstance(context);
            stepDetailDao = ActionStepDao.getInstance(context);

            Summary summary = new Summary();
            summary.setMember_id(memberId);
            // A non-numeric rank, score, experience, honor count, seconds or calorie throws here,
            // before updateSummary, so the stored summary stays untouched.
            summary.setRank(Integer.parseInt(rank));
            summary.setScore(Integer.parseInt(score));
            summary.setExperience(Integer.parseInt(experience));
            summary.setHonor_num(Integer.parseInt(honor_num));
            summary.setHonor_action_times(honor_action_times);
            summary.setHonor_action_distance(honor_action_distance);
            summary.setDistance(Float.parseFloat(distance));
            summary.setSeconds(Integer.parseInt(seconds));
            summary.setCalorie(Integer.parseInt(calorie));
            // 可能传过来的是 2.0
            try {

                // A value such as "2.0" is cut at the dot to "2" and stored as 2; anything still
                // unparsable falls to the catch and becomes 0.
                if(step != null && step.contains(".")) {
                    summary.setStep(Integer.parseInt(step.substring(0,step.indexOf("."))));
                }else{
                    summary.setStep(Integer.parseInt(step));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                summary.setStep(0);
            }
            // Unlike the fields above, an unparsable times value does not abort the sync; it is
            // stored as 0.
            try {
                summary.setTimes(Integer.parseInt(times));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                summary.setTimes(0);
            }

            // The summary is saved before any action is processed, so a failure later in the loop
            // leaves the new summary and the already inserted actions in place.
            summaryDao.updateSummary(summary);

            //最新的测试的指定action
            List<ActionLst> recentTestLst = actionDao.listRecentTestActions(memberId);

            JSONArray actionDataArray = actionSummaryObj
                    .getJSONArray("action_data");
            if (actionDataArray != null && actionDataArray.length() > 0) {

                for (int i = 0; i < actionDataArray.length(); i++) {
                    JSONObject actionObj = actionDataArray.getJSONObject(i);
                    final String actionId = actionObj.getString("action_id");
                    String actionMode = actionObj.getString("action_mode");
                    String actionType = actionObj.getString("action_type");
                    String testMethod = actionObj.getString("test_method");
                    String actionDistance = actionObj.getString("distance");
                    String actionSeconds = actionObj.getString("seconds");
                    String actionCalorie = actionObj.getString("calorie");
                    String actionStep = actionObj.getString("step");
                    String actionStartTime = actionObj.getString("start_time");
                    String actionScore = actionObj.getString("score");
                    //去除.
                    if(actionScore != null && actionScore.contains(".")) {
                        actionScore = actionScore.substring(0,actionScore.indexOf("."));
                    }
                    final String photo = actionObj.getString("photo");

                    ActionLst action = new ActionLst();
                    action.setMember_id(memberId);
                    action.setAction_id(actionId);
                    action.setAction_mode(Integer.parseInt(actionMode));
                    action.setAction_type(actionType);
                    action.setTest_method(testMethod);
                    action.setDistance(Float.parseFloat(actionDistance));
                    action.setSeconds(Integer.parseInt(actionSeconds));
                    action.setCalorie(Integer.parseInt(actionCalorie));
                    // Same truncation as the summary step, but without a fallback: a non-numeric
                    // step throws and aborts the sync.
                    action.setStep(Integer.parseInt(actionStep.contains(".") ? actionStep.substring(0, actionStep.indexOf(".")) : actionStep));
                    action.setStart_time(actionStartTime);
                    action.setScore(Integer.parseInt(actionScore));
                    // Every action written from the server reply is stored with upload flag "1".
                    action.setUpload("1");

                    // 删除与服务器数据重复的本地记录
                    if(actionType.equals("4")){
                        for (int j = 0; j < recentTestLst.size(); j++) {
                            if (recentTestLst.get(j).getAction_id().equals(actionId)) {
                                // 本地已有相同action_id的记录
                                Log.e("sysStepData", "step_action_lst :" + actionStep + " start_time_action_lst :" + actionStartTime);
                                actionDao.deleteInvalidActions(recentTestLst.get(j).getAction_id());
                                break;
                            }else {
                                // Null start times become "" so the length and equality checks
                                // below cannot throw.
                                String dbStartTime = recentTestLst.get(j).getStart_time() != null ? recentTestLst.get(j).getStart_time() : "";
                                String faceStartTime =  actionStartTime != null ? actionStartTime : "";
                                // 开始时间的前10位（日期）相同
                                if (dbStartTime.length() >10 && faceStartTime.length() >10) {
                                    if (dbStartTime.substring(0, 10).equals(faceStartTime.substring(0, 10))) {
                                        Log.e("sysStepData", "step_action_lst :" + actionStep + " start_time_action_lst :" + actionStartTime);
                                        actionDao.deleteInvalidActions(recentTestLst.get(j).getAction_id());
                                        break;
                                    }
                                }
                                // 比较是否进行了相同的测试，即开始时间相同
                                if (dbStartTime.equals(faceStartTime)) {
                                    Log.e("sysStepData", "step_action_lst :" + actionStep + " start_time_action_lst :" + actionStartTime);
                                    actionDao.deleteInvalidActions(recentTestLst.get(j).getAction_id());
                                    break;
                                }
                            }
                        }
                    }
                    // The insert happens whether or not a local record was deleted.
                    actionDao.insertAction(action);

                    if (photo != null && photo.length() > 0) {
                        // The folder is captured now, because a later sync for another member
                        // reassigns localDir while this thread may still be running.
                        final String memberDir = localDir;
                        // 下载图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Photo names arrive as one ";"-separated string, each name
                                // relative to the action's remote folder.
                                logger.errorIfEnabled("photo_action_lst = " + photo);
                                // 分解图片名，循环下载
                                String[] photoArray = photo.split(";");
                                // 本地创建目录
                                File actionphotoDir = new File(memberDir + actionId + "/");
                                // A directory whose canonical path is not strictly below the
                                // member folder gets no downloads at all.
                                if (!isWithin(new File(memberDir), actionphotoDir)) {
                                    return;
                                }
                                // An existing folder is emptied of plain files first, so
                                // afterwards it holds only this reply's photos; subfolders are
                                // kept.
                                if (!actionphotoDir.exists()) {
                                    actionphotoDir.mkdirs();
                                } else {
                                    File flist[] = actionphotoDir.listFiles();
                                    for (File f : flist) {
                                        if (f.isFile()) {
                                            f.delete();
                                        }
                                    }
                                }
                                for (int j = 0; j < photoArray.length; j++) {
                                    try {
                                        String fileName = memberDir + actionId + "/" + photoArray[j];
                                        // A name that resolves outside the action folder, for
                                        // example through "../", is skipped while the remaining
                                        // photos continue.
                                        if (!isWithin(actionphotoDir, new File(fileName))) {
                                            continue;
                                        }
                                        URL urlREC = new URL(photoBaseUrl + actionId + "/" + photoArray[j]);
                                        HttpURLConnection connREC = (HttpURLConnection) urlREC.openConnection();
                                        connREC.setDoInput(true);
                                        // Only the connect timeout is set, so the read phase has
                                        // no timeout of its own.
                                        connREC.setConnectTimeout(5000);
                                        // 开始连接
                                        connREC.connect();

                                        logger.errorIfEnabled("getContentLength = " + connREC.getContentLength());
                                        // getContentLength returns -1 when the length is unknown,
                                        // so such responses are still downloaded; only an explicit
                                        // zero length is skipped.
                                        if (connREC.getContentLength() != 0) {
                                            InputStream is = connREC.getInputStream();
                                            FileOutputStream fos = null;
                                            try {
                                                fos = new FileOutputStream(fileName);
                                                byte[] buffer = new byte[256];
                                                int len = -1;
                                                while ((len = is.read(buffer)) != -1) {
                                                    fos.write(buffer, 0, len);
                                                }
                                                is.close();
                                                fos.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // A copy that fails part-way deletes the partial
                                                // file, so nothing half-written stays under that
                                                // name.
                                                new File(fileName).delete();
                                            } finally {
                                                try {
                                                    //io异常捕获
                                                    is.close();
                                                    if (fos != null) {
                                                        fos.flush();
                                                        fos.close();
                                                    }
                                                } catch (IOException e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }

                    // Gps
                    JSONArray actionDetailArray = actionObj
                            .getJSONArray("action_detail");
                    if (actionDetailArray != null && actionDetailArray.length() > 0) {
                        ArrayList<MixedRecord> detailList = new ArrayList<>();

                        for (int j = 0; j < actionDetailArray.length(); j++) {
                            JSONObject actionDetailObj = actionDetailArray
                                    .getJSONObject(j);
                            MixedRecord actionDetail = new MixedRecord();
                            actionDetail.setText1(actionId);
                            // Each key is optional; an absent key leaves that field of the record
                            // at its default. Every row is tagged with the action id in text1.
                            if (actionDetailObj.has("record_no"))
                                actionDetail.setCount(Integer
                                        .parseInt(actionDetailObj
                                                .getString("record_no")));
                            if (actionDetailObj.has("record_time"))
                                actionDetail.setText3(actionDetailObj
                                        .getString("record_time"));
                            if (actionDetailObj.has("lon"))
                                actionDetail.setValue1(Double
                                        .parseDouble(actionDetailObj
                                                .getString("lon")));
                            if (actionDetailObj.has("lat"))
                                actionDetail.setValue2(Double
                                        .parseDouble(actionDetailObj
                                                .getString("lat")));
                            detailList.add(actionDetail);
                        }
                        // 批量插入
                        actionDetailDao.saveDetails(detailList);
                    }

                    // Step
                    JSONArray stepDetailArray = actionObj
                            .getJSONArray("step_detail");
                    if (stepDetailArray != null && stepDetailArray.length() > 0) {
                        ArrayList<MixedCounter> stepList = new ArrayList<>();

                        for (int j = 0; j < stepDetailArray.length(); j++) {
                            JSONObject actionDetailObj = stepDetailArray
                                    .getJSONObject(j);
                            MixedCounter actionDetail = new MixedCounter();
                            actionDetail.setText1(actionId);
                            if (actionDetailObj.has("record_no"))
                                actionDetail.setCount(Integer
                                        .parseInt(actionDetailObj
                                                .getString("record_no")));
                            if (actionDetailObj.has("record_time"))
                                actionDetail.setText3(actionDetailObj
                                        .getString("record_time"));
                            if (actionDetailObj.has("step"))
                                actionDetail.setLevel(Integer
                                        .parseInt(actionDetailObj
                                                .getString("step")));
                            stepList.add(actionDetail);
                        }
                        // 批量插入
                        stepDetailDao.insertSteps(stepList);
                    }
                }
            }
        }
        // This figure covers parsing and database writes from the point the reply was received,
        // but not the photo downloads.
        logger.errorIfEnabled("database time = " + Long.toString(System.currentTimeMillis() - dbstartTime));
        return result;
    }

    /**
     * Returns true only when target's canonical path lies strictly below baseDir. With base /a/b,
     * "/a/b/c" passes, while "/a/b" itself and "/a/bc" fail because of the trailing separator.
     * Canonical paths resolve ".." first, and an IOException yields false.
     */
    private static boolean isWithin(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
