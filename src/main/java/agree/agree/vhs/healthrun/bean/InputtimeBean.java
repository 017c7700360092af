package agree.agree.vhs.healthrun.bean;

/**
 * 录入时间（服务器返回的日期对象），AssennmentScoreBean 的列表元素；字段同 InputtimeInfo
 */
public class InputtimeBean extends InputtimeInfo {
}
