/*
 * Unit tests for the rules the jobs depend on. They check how the two answer builders turn answers
 * into the nested request JSON, how pressure slider values map to options, and how AsyncCallBack
 * sorts HTTP responses and failures into onSuccess or error codes. Answers are built from the
 * bundled questionnaire asset, so the expected ids follow that file.
 */
package agree.agree.vhs.healthrun;

import static org.junit.Assert.assertEquals;

import agree.agree.vhs.healthrun.api.AsyncCallBack;
import agree.agree.vhs.healthrun.api.CallBack;
import agree.agree.vhs.healthrun.bean.AllEntity;
import agree.agree.vhs.healthrun.bean.AnswerDealUtil;
import agree.agree.vhs.healthrun.bean.AnswerEntity;
import agree.agree.vhs.healthrun.bean.AnswerBean;
import agree.agree.vhs.healthrun.bean.QuestionMessageBean;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;
import agree.agree.vhs.healthrun.utils.AnswerDealUtils;
import agree.agree.vhs.healthrun.utils.DialogUtils;
import agree.agree.vhs.healthrun.utils.FilesUtils;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.AppTestRunner;

/** The rules the jobs rest on: the two answer builders and AsyncCallBack's outcomes. */
@RunWith(AppTestRunner.class)
public class AgreeRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds an answer for assessment 2 that picks the option at the given index of question q.
	 * Weight, count rule and questionnaire id are fixed.
	 */
	private static AnswerEntity answer(AllEntity.AssessmentBean.QuestionBean q, int option) {
		AnswerEntity a = new AnswerEntity();
		a.assessmentId = 2;
		a.dimensionId = q.dimensionId;
		a.countRules = "1";
		a.questionnaireId = "102";
		a.options = new AnswerEntity.OptionsBean();
		a.options.questionId = q.id;
		a.options.optionsId = q.options.get(option).id;
		a.options.score = q.options.get(option).score;
		a.options.statisticalWeight = 1;
		return a;
	}

	@Test
	public void oldBuilderNestsThreeLevelsWithEveryAnswer() {
		// Every question of the second assessment's first questionnaire gets its second option.
		AllEntity all = DialogUtils.praseJson(FilesUtils.getAssestFile(context, "ChinaJsondata_Ch.txt"));
		List<AnswerEntity> answers = new ArrayList<>();
		for (AllEntity.AssessmentBean.QuestionBean q : all.assessment.get(1).Questionnaire.get(0).question) {
			answers.add(answer(q, 1));
		}
		// level 1 (20) holds 201, level 2 (21) 202, level 3 (22) 203
		JsonObject top = new Gson().toJsonTree(new AnswerDealUtil(context).getResultForAnswer(answers, "0", "u1"))
				.getAsJsonObject().getAsJsonArray("answer").get(0).getAsJsonObject();
		// Gson serialises the request, so the test reads the field names it would send: each level
		// lists its questions and nests the next level under dimensionID02, then dimensionID03.
		assertEquals("20", top.get("id").getAsString());
		assertEquals(201, top.getAsJsonArray("question").get(0).getAsJsonObject().get("questionId").getAsInt());
		JsonObject second = top.getAsJsonArray("dimensionID02").get(0).getAsJsonObject();
		assertEquals(202, second.getAsJsonArray("question").get(0).getAsJsonObject().get("questionId").getAsInt());
		JsonObject third = second.getAsJsonArray("dimensionID03").get(0).getAsJsonObject();
		assertEquals("22", third.get("id").getAsString());
		assertEquals(203, third.getAsJsonArray("question").get(0).getAsJsonObject().get("questionId").getAsInt());
	}

	private static AnswerEntity.OptionsBean pressure(Context context, int order) {
		// getDate turns slider value order for assessment 9 into a request whose top level is
		// dimension 110. Its single nested question entry is the chosen option.
		ReqInfoBean req = new AnswerDealUtils().getDate(context, 9, order, "u1");
		AnswerBean top = req.answer.get(0);
		assertEquals(110, top.id);
		return (AnswerEntity.OptionsBean) top.dimensionID02.get(0).question.get(0);
	}

	@Test
	public void pressureBandsPickTheOption() {
		// 19 still falls in option A while 20 already scores 2; 59 scores 3 and 80 scores 5.
		assertEquals("A", pressure(context, 19).optionsType);
		assertEquals(2, pressure(context, 20).score);
		assertEquals(3, pressure(context, 59).score);
		assertEquals(5, pressure(context, 80).score);
	}

	/**
	 * Records whichever callback fires: the error code or the parsed result.
	 */
	private static final class Outcome extends CallBack<QuestionMessageBean> {
		String code;
		QuestionMessageBean result;

		@Override
		public void onSuccess(QuestionMessageBean result) {
			this.result = result;
		}

		@Override
		public void onError(String code, String msg) {
			this.code = code;
		}
	}

	private Outcome respond(int status, String body) throws IOException {
		Outcome outcome = new Outcome();
		// No network is used: a Response is built by hand and fed straight to onResponse with a
		// null call.
		Request request = new Request.Builder().url("https://health.example/api/mobilecall_call?").build();
		Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(status).message("m")
				.body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
		new AsyncCallBack<>(context, outcome, QuestionMessageBean.class).onResponse(null, response);
		// Idling the main looper lets any callback posted to it run before the outcome is read.
		ShadowLooper.idleMainLooper();
		return outcome;
	}

	@Test
	public void asyncCallBackTellsServerAndDataFaultsApart() throws IOException {
		// A 500 status gives 1002, the same code as a transport failure. An empty or truncated
		// body gives 1001, and a valid body reaches onSuccess with its field parsed.
		assertEquals("1002", respond(500, "{}").code);
		assertEquals("1001", respond(200, "").code);
		assertEquals("1001", respond(200, "{\"avgScore\":[").code);
		assertEquals("7.5", respond(200, "{\"avgScore\":\"7.5\"}").result.avgScore);
		Outcome failed = new Outcome();
		// onFailure with an IOException, as for a refused connection, also yields 1002.
		new AsyncCallBack<>(context, failed, QuestionMessageBean.class).onFailure(null, new IOException("refused"));
		ShadowLooper.idleMainLooper();
		assertEquals("1002", failed.code);
	}
}
