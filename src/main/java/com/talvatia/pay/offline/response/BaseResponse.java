package com.talvatia.pay.offline.response;

/**
 * The offline server's JSON reply: code 0 = success, any other = refused with msg.
 */
public class BaseResponse {
    public int code;
    public String msg;
    public Object data;

    public static BaseResponse success(Object data) {
        BaseResponse response = new BaseResponse();
        response.msg = "success";
        response.data = data;
        return response;
    }

    public static BaseResponse fail(String msg) {
        BaseResponse response = new BaseResponse();
        response.code = 1;
        response.msg = msg;
        return response;
    }
}
