/*
 * Provides static request methods that share one pattern. Each wraps the caller's CallBack in an
 * AsyncCallBack bound to the expected response class. It then builds a RequestDTO whose SYS_HEAD
 * comes from getBean with a service code and whose ReqInfo is the caller's bean. Finally it hands
 * the DTO and the AsyncCallBack to the inherited post with BASE_URL. The methods differ only in
 * service code and result type. All success and error delivery happens later in AsyncCallBack.
 */
package agree.agree.vhs.healthrun.api;

import agree.agree.vhs.healthrun.bean.OldRequEntity;
import agree.agree.vhs.healthrun.bean.QuestionMessageBean;
import agree.agree.vhs.healthrun.bean.RegisterInfo;
import agree.agree.vhs.healthrun.bean.ReqInfoBean;
import agree.agree.vhs.healthrun.bean.RequestDTO;
import agree.agree.vhs.healthrun.bean.TestReportDetailResult;
import agree.agree.vhs.healthrun.bean.TestReportZhiShuDetailResult;
import agree.agree.vhs.healthrun.dto.ReportEntity;
import agree.agree.vhs.healthrun.dto.RequestHeadDTO;

import android.content.Context;

import com.google.gson.Gson;

public class UserApiClient extends BaseApiClient {

    /**
     * 获取用户注册 信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getRegisterDate(Context context, ReqInfoBean reqInfoBean, CallBack<RegisterInfo> callback) {

        // The three-argument constructor makes the context the EventBus tag as well.
        AsyncCallBack<RegisterInfo> tmp = new AsyncCallBack<RegisterInfo>(context, callback, RegisterInfo.class);
        RequestDTO bean = new RequestDTO();
        // The service code in the header is the only thing that tells the server which operation
        // to run, since every method posts to the same BASE_URL.
        bean.setSYS_HEAD(getBean("agree.bcm.b001.04"));
        bean.setReqInfo(reqInfoBean);
        String string = tmp.getGson().toJson(bean);        //对象生成json
        post(context, BASE_URL, bean, tmp);

    }

    /**
     * 获取问卷消息 信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getQuestionMessageDate(Context context, OldRequEntity.ReqInfoBean reqInfoBean, CallBack<QuestionMessageBean> callback) {

        // This overload accepts OldRequEntity.ReqInfoBean and the next accepts ReqInfoBean; both
        // send service code agree.bcm.b001.02 and parse QuestionMessageBean.
        AsyncCallBack<QuestionMessageBean> tmp = new AsyncCallBack<QuestionMessageBean>(context, callback, QuestionMessageBean.class);
        RequestDTO bean = new RequestDTO();
        bean.setSYS_HEAD(getBean("agree.bcm.b001.02"));
        bean.setReqInfo(reqInfoBean);
        String string = tmp.getGson().toJson(bean);        //对象生成json
        Gson gson = new Gson();
        String string2 = gson.toJson(bean);        //对象生成json
        post(context, BASE_URL, bean, tmp);

    }
    /**
     * 获取问卷消息 信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getQuestionMessageDate(Context context, ReqInfoBean reqInfoBean, CallBack<QuestionMessageBean> callback) {

        AsyncCallBack<QuestionMessageBean> tmp = new AsyncCallBack<QuestionMessageBean>(context, callback, QuestionMessageBean.class);
        RequestDTO bean = new RequestDTO();
        bean.setSYS_HEAD(getBean("agree.bcm.b001.02"));
        bean.setReqInfo(reqInfoBean);
        String string = tmp.getGson().toJson(bean);        //对象生成json
        Gson gson = new Gson();
        String string2 = gson.toJson(bean);        //对象生成json
        post(context, BASE_URL, bean, tmp);

    }
    /**
     * Builds a fresh header for each request, so DTOs never share header state. The contrast field
     * is the same fixed constant on every call, and only the service code varies.
     */
    public static RequestHeadDTO getBean(String action) {
        RequestHeadDTO headBean = new RequestHeadDTO();
        headBean.setTransServiceCode(action);
        headBean.setContrast("AAAAAAAAAAAAAAAA");
        return headBean;
    }

    /**
     * 获取检测报告列表 信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getReportData(Context context, ReqInfoBean reqInfoBean, CallBack<ReportEntity> callback) {
        // The result is parsed as ReportEntity; a response that does not fit this class is
        // reported as code 1001.
        AsyncCallBack<ReportEntity> tmp = new AsyncCallBack<>(context, callback, ReportEntity.class);
        RequestDTO bean = new RequestDTO();
        bean.setSYS_HEAD(getBean("agree.bcm.b001.03"));
        bean.setReqInfo(reqInfoBean);
        Gson gson = new Gson();
        String string = gson.toJson(bean);
        String string1 = tmp.getGson().toJson(bean);        //对象生成json
        post(context, BASE_URL, bean, tmp);
    }

    /**
     * The field is public, static and not final, and every method reads it when called, so
     * reassigning it redirects all later requests.
     */
    public static String BASE_URL = "https://health.example/api/mobilecall_call?";


    /**
     * 获取检测报告详情信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getReportDetail(Context context, ReqInfoBean bean, CallBack<TestReportDetailResult> callback) {

        AsyncCallBack<TestReportDetailResult> tmp = new AsyncCallBack<>(context, callback, TestReportDetailResult.class);
        RequestDTO requestDTO = new RequestDTO();
        // Uses the same ReqInfoBean type as the report list, and only service code
        // agree.bcm.b001.05 and the result class distinguish this request.
        requestDTO.setSYS_HEAD(getBean("agree.bcm.b001.05"));
        requestDTO.setReqInfo(bean);
        String string1 = tmp.getGson().toJson(requestDTO);        //对象生成json
        post(context, BASE_URL, requestDTO, tmp);

    }

    /**
     * 获取检测报告指数详情信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void getReportZhiShuDetail(Context context, ReqInfoBean bean, CallBack<TestReportZhiShuDetailResult> callback) {

        AsyncCallBack<TestReportZhiShuDetailResult> tmp = new AsyncCallBack<>(context, callback, TestReportZhiShuDetailResult.class);
        RequestDTO requestDTO = new RequestDTO();
        // Service code agree.bcm.b001.06 selects the index detail, and the response is parsed as
        // TestReportZhiShuDetailResult.
        requestDTO.setSYS_HEAD(getBean("agree.bcm.b001.06"));
        requestDTO.setReqInfo(bean);
        String string1 = tmp.getGson().toJson(requestDTO);        //对象生成json
        post(context, BASE_URL, requestDTO, tmp);

    }
}
