/*
 * Gson fills these fields from each reply; check code before reading data, as ApiClient.checkAuth
 * does for 401.
 */
package top.obrolix.erp.model;

/**
 * The server's reply envelope. code is 200 on success and 401 when the login is missing or expired;
 * msg tells why otherwise.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
