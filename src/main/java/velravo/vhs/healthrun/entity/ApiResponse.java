/*
 * Holds a numeric code and a message string, each read and written through its own plain getter
 * and setter pair.
 */
package velravo.vhs.healthrun.entity;

public class ApiResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
