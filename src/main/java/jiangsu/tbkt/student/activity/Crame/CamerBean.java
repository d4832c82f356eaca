/*
 * Holds the response and message of a photo upload reply, exposed only through getters.
 */
package jiangsu.tbkt.student.activity.Crame;

// 拍照上传的返回
public class CamerBean {

    private String response;
    private String message;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
