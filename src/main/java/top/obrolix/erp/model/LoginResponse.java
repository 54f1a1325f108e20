/*
 * Gson fills this from the login reply, which has the same code and msg as BaseResponse but a
 * fixed data shape.
 */
package top.obrolix.erp.model;

/**
 * Reply to a login. data holds the token only when code is 200.
 */
public class LoginResponse {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
