/*
 * Asks the server for a member's summary, sending the member id and the count of locally stored
 * workouts. On result "7" it copies the returned action_summary object into the local summary
 * table. The result string is returned in every case for the caller to act on.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.app.AppConfig;
import velravo.vhs.healthrun.dao.ActionLstDao;
import velravo.vhs.healthrun.dao.SummaryDao;
import velravo.vhs.healthrun.entity.Summary;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SummaryFetcher {
    private static final TagLogger logger = LoggerProvider.getLogger();

    public static String fetchSummary(String url, String member_id, Context ctx) throws Exception {
        //get action_times
        ActionLstDao actionLstDao = ActionLstDao.getInstance(ctx);
        // This local count is what goes out as action_times.
        int localCount = actionLstDao.countActions(member_id);

        logger.errorIfEnabled("action_times = " + localCount);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("member_id", member_id));
        nameValuePairs.add(new BasicNameValuePair("action_times", Integer.toString(localCount)));

        String loginRespStr = HttpUtil.post(AppConfig.connectTimeout, AppConfig.connectTimeout,
                url, nameValuePairs);

        // A null reply becomes IllegalStateException, and malformed JSON or a missing "result"
        // throws JSONException.
        if (loginRespStr == null)
            throw new IllegalStateException("服务器状态异常");

        JSONObject root = new JSONObject(loginRespStr);
        String resultCode = root.getString("result");

        if("7".equals(resultCode)) {
            JSONObject action_summary = root.getJSONObject("action_summary");

            // All eleven fields are read before anything is written, so a missing key throws and
            // leaves the table untouched. getString also accepts JSON numbers and returns them as
            // text.
            String rank = action_summary.getString("rank");
            String score = action_summary.getString("score");
            String experience = action_summary.getString("experience");
            String honor_num = action_summary.getString("honor_num");
            String honor_action_times = action_summary.getString("honor_action_times");
            String honor_action_distance = action_summary.getString("honor_action_distance");

            String distance = action_summary.getString("distance");
            String seconds = action_summary.getString("seconds");
            String calorie = action_summary.getString("calorie");
            String step = action_summary.getString("step");
            String times = action_summary.getString("times");

            //update info in summary table
            SummaryDao sd = SummaryDao.getInstance(ctx);

            Summary summary = new Summary();
            summary.setMember_id(member_id);
            // A value such as "12.0" in an integer field makes parseInt throw
            // NumberFormatException before updateSummary runs. Distance is parsed as a float, and
            // the two honor_action fields stay strings.
            summary.setRank(Integer.parseInt(rank));
            summary.setScore(Integer.parseInt(score));
            summary.setExperience(Integer.parseInt(experience));
            summary.setHonor_num(Integer.parseInt(honor_num));
            summary.setHonor_action_times(honor_action_times);
            summary.setHonor_action_distance(honor_action_distance);
            summary.setDistance(Float.parseFloat(distance));
            summary.setSeconds(Integer.parseInt(seconds));
            summary.setCalorie(Integer.parseInt(calorie));
            summary.setStep(Integer.parseInt(step));
            summary.setTimes(Integer.parseInt(times));
            sd.updateSummary(summary);
        }

        return root.getString("result");
    }
}
