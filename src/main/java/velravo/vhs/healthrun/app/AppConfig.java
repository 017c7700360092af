/*
 * Holds process-wide settings, user-facing message texts and a few helpers as public static
 * members, so any class can read or reassign them without an instance. The fields are plain
 * mutable statics with no synchronization. The running flag is private and changes only through
 * setRunning, which also asks the application to reset its sport data when a run starts. The other
 * helpers keep no state: they convert between steps and distance, or query the Android power,
 * activity and resource services through the Context they are given.
 */
package velravo.vhs.healthrun.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;
import java.util.Locale;

/**
 * 应用配置常量
 */
public class AppConfig {
    public final static Boolean DEBUG=false;
    public static boolean testMode=false;
    public static boolean useMockGps = false;

    public static String appName="HealthRun";

    public static int logLevel=2;

    public static boolean enableLocation = true;

    public static int startCount=0;

    public static int retryCount=0;

    /**
     * Only setRunning writes this flag, so isRunning always reports the value from the last
     * setRunning call.
     */
    private static boolean running=false;

    public static int sportState=0;

    public static String valuriseKey = "valurise";

    /** 短信验证与找回密码签名所用的 resource_name */
    public static String resourceName = "examplecorp";

    public static String netErrorHint="请检查网络连接";
    public static String netBadRetryHint="当前网络状况不佳，请重试";
    public static String activityNeedNetHint="选择已参加的活动需网络支持";
    public static String gpsOpenHint="请打开GPS";
    public static String gpsLocatedMsg="GPS定位成功";
    public static String gpsFailMsg="GPS无法定位";
    public static String noSpeedSensorMsg="您的手机没有加速度传感器";
    public static String downloadFailMsg="下载失败";
    public static String sdFullMsg="SD卡存储空间已满，请先清理SD卡";
    public static String sdMissingMsg="SD卡不存在";
    public static String syncOkMsg="同步成功";
    public static String syncFailMsg="同步失败";
    public static String phoneFormatMsg="手机号格式不对";
    public static String phoneEmptyMsg="手机号不能为空";
    public static String birthEmptyMsg="出生年月不能为空";
    public static String genderEmptyMsg="性别不能为空";
    public static String heightEmptyMsg="身高不能为空";
    public static String weightEmptyMsg="体重不能为空";
    public static String phoneInvalidMsg="手机号格式不对";
    public static String emailEmptyMsg="邮箱地址不能为空";
    public static String emailFormatMsg="邮箱地址格式不对";
    public static String smsSendFailMsg="短信发送失败";
    public static String codeFormatMsg="验证码格式不对";
    public static String emailInvalidMsg="邮箱格式不正确";
    public static String emailTakenMsg="该邮箱已注册";
    public static String phoneTakenMsg="该手机已注册";
    public static String nickEmptyMsg="昵称不能为空";
    public static String nickFormatMsg="昵称格式不正确";
    public static String nickTakenMsg="该昵称已注册";
    public static String passwordMinMsg="密码至少6位";
    public static String passwordFormatMsg="密码格式不正确";
    public static String confirmEmptyMsg="确认密码不能为空";
    public static String passwordMismatchMsg="两次输入的密码不一致";
    public static String passwordTooSimpleMsg="新密码过于简单，请重新输入";
    public static String memberIdMissingMsgPlaceholder="您尚未登录，请重新登录";
    public static String registerOkMsg="注册成功";
    public static String registerFailMsg="注册失败，请重试";
    public static String levelEmptyMsg="层级不能为空!";
    public static String accountEmptyMsg="账号不能为空";
    public static String passwordEmptyMsg="密码不能为空";
    public static String accountMissingMsg="该账号不存在";
    public static String passwordWrongMsg="密码不正确";
    public static String noPermissionMsg="没有权限";
    public static String loginFailMsg="登录验证失败，请重试";
    public static String loginOkMsg="登录成功";
    public static String lowBatteryMsg="亲，因您的手机电量不足，上一次运动数据系统已帮您自动保存了哦！";
    public static String indoorUnsupportedMsg="本系统不支持车内运动，请在户外进行锻炼！";
    public static String maxExerciseMsg="亲，为了您的身体健康，每次运动不要超过三个小时哦！";
    public static String featureLockedMsg="此功能未开通";
    public static String openPlanMsg="请开通健康行";
    public static String exitConfirmMsg="您确定要退出app_name吗？";
    public static String feedbackHintMsg="请输入反馈内容";
    public static String latestVersionMsg="当前已是最新版本";
    public static String updateNeededMsg="当前不是最新版本，请下载更新";

    /**
     * The timeouts are written as seconds times 1000, giving 30000 and 8000; maxSessionMillis is
     * 120000, which is two minutes.
     */
    public static int connectTimeout=30*1000;
    public static int shortTimeout=8*1000;
    public static int maxSessionMillis=120*1000;

    public static int tickDelay=3000;

    public static long locationIntervalMillis=15*1000;

    /**
     * Starts at 0 and is never updated in this class, so any code that tracks the last sync must
     * assign it.
     */
    public static long lastSyncMillis=0;

    /**
     * 根据步数计算运动距离
     */
    public static float calcDistance(int nSteps, String userId) {
        // The result depends only on nSteps, because height is fixed at 170 and userId is not
        // read; each step counts 170/230000, about 0.000739, so 1000 steps give about 0.739.
        float Dist = 0;
        float Tall1=170;
        float fSpeed = (float) (Tall1/230000.0);
        Dist = fSpeed*nSteps;
        return Dist;
    }

    /**
     * 根据距离计算步数
     */
    public static int distanceToSteps(float dist){
        // Uses a fixed factor of 0.0012 per step, separate from the one in calcDistance, and the
        // int cast truncates toward zero, so 0.739 gives 615.
        return (int)(dist/0.0012);
    }

    /**
     * 设置运动状态
     *
     */
    public static void setRunning(boolean run) {
        running = run;
        // The reset runs on every call with true, even when a run is already in progress; a call
        // with false only clears the flag and leaves the sport data as it is.
        if(running) {
            App.getInstance().resetSportData();
        }
    }

    /**
     * 运动状态
     */
    public static boolean isRunning() {
        return running;
    }

    public static boolean isScreenOn2(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * 检测服务状态
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE entries so the limit cuts nothing off; an empty list
        // returns false at once.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            // The match is an exact, case-sensitive comparison with the fully qualified class
            // name, and the loop stops at the first hit.
            if (serviceList.get(i).service.getClassName().toString().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static String getLocaleCode(Context context) {
        String country = context.getResources().getConfiguration().locale.getCountry();
        // The TW test uses the country from the context's resource configuration, but the returned
        // code comes from the JVM default locale; a default of en_US gives "en_US".
        String code = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();

        //如果是台湾地区，返回zh_TW
        if(country.contains("TW")) {
            // Any resource country that contains "TW" overrides the default, so a default of zh_CN
            // with a TW resource locale gives "zh_TW".
            code="zh_TW";
        }
        return code;
    }
}
