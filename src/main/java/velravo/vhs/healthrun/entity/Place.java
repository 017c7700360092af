/*
 * Holds a place's name, address and remark as plain strings.
 */
package velravo.vhs.healthrun.entity;

public class Place {
    private String name;
    private String address;
    private String remark;

    public String getName() {
        // Returns an empty string instead of null, so callers can use the name directly; address
        // and remark have no such guard.
        return name==null?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
