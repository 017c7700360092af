package velravo.vhs.healthrun.club.po.resp;

/**
 * @see 响应基类
 */
public class BaseResp {

}
