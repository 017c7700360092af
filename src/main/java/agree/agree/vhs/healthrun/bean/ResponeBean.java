/*
 * Pairs a head with a body of the package's top-level ReqInfoBean type through getters and
 * setters. Both are null until set.
 */
package agree.agree.vhs.healthrun.bean;

public class ResponeBean {
    private ReqInfoBean ReqInfo;
    private SysHeadInfoBean SYS_HEAD;
    public ReqInfoBean getReqInfo() {
        return ReqInfo;
    }
    public void setReqInfo(ReqInfoBean ReqInfo) {
        this.ReqInfo = ReqInfo;
    }
    public SysHeadInfoBean getSYS_HEAD() {
        return SYS_HEAD;
    }
    public void setSYS_HEAD(SysHeadInfoBean SYS_HEAD) {
        this.SYS_HEAD = SYS_HEAD;
    }
}
