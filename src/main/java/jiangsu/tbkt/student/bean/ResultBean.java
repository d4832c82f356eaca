/*
 * Carries a server reply's response, error and message strings; RequestServer passes it to its
 * callbacks on both success and failure.
 */
package jiangsu.tbkt.student.bean;

public class ResultBean {

    private String response;
    private String error;
    private String message;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
