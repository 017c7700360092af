/*
 * Wraps a request head and a body typed as Object, so any body fits but readers must cast it back.
 * Both fields are package-private and have public getters and setters.
 */
package agree.agree.vhs.healthrun.bean;

import agree.agree.vhs.healthrun.dto.RequestHeadDTO;

public class RequestDTO {
    Object ReqInfo;
    RequestHeadDTO SYS_HEAD;
    public Object getReqInfo() {
        return ReqInfo;
    }
    public void setReqInfo(Object ReqInfo) {
        this.ReqInfo = ReqInfo;
    }
    public RequestHeadDTO getSYS_HEAD() {
        return SYS_HEAD;
    }
    public void setSYS_HEAD(RequestHeadDTO SYS_HEAD) {
        this.SYS_HEAD = SYS_HEAD;
    }
}
