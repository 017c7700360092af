/*
 * Holds the user id, year and language, each set one at a time. The class has setters only, so its
 * values are read back through serialization rather than getters.
 */
package agree.agree.vhs.healthrun.bean;

/**
 * 报告页（H5）所需的参数，以 JSON 存在 healthrun/detail，由页面通过 AndroidAndIos 读取。
 */
public class HFiveDTO {
    private String userId;
    private String year;
    private String language;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
