/*
 * Holds a user's profile: nickname, avatar, phone, email, address, city and province, plus token,
 * account and password strings. Every field is a plain string with its own getter and setter. No
 * field is derived from another, except that getStartTime reads the address field.
 */
package velravo.vhs.healthrun.entity;

public class UserProfile {
    private String nickname;
    private String avatar;
    private String phone;
    private String email;
    private String address;
    private String city;
    private String province;
    /**
     * Stored and returned exactly as set; nothing here checks, expires or refreshes it.
     */
    private String token;
    private String account;
    private String password;
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /** 会议：开始时间（BEGIN_DATE）存于 address。 */
    public String getStartTime() {
        // Reads the same field as getAddress, so a call to setAddress changes what both getters
        // return.
        return address;
    }
}
