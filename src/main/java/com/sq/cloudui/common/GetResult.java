/*
 * Bundles the outcome of a data fetch: a code, a success flag, a message, an optional payload and
 * an optional exception. Results are built with the static success and error factories and handed
 * to OnGetResultListener.onResult. Both sets of factories use code 0 unless one is passed, so a
 * caller must check isSuccess rather than the code. toString renders the whole result through
 * JsonUtil.toJson.
 */
package com.sq.cloudui.common;

import androidx.annotation.NonNull;

import com.sq.cloudui.pub.JsonUtil;

/** 获取数据的结果 */
public class GetResult<T> {
    private int code;
    private T data;
    private Throwable exception;
    private String msg;
    private boolean isSuccess;

    public GetResult(int code, boolean isSuccess,String msg,T data) {
        this(code,isSuccess,msg,data,null);
    }

    /**
     * Only this private constructor can set exception; the public one and every factory except
     * error(Exception) pass null.
     */
    private GetResult(int code, boolean isSuccess,String msg, T data,Exception exception) {
        this.code = code;
        this.isSuccess = isSuccess;
        this.msg = msg;
        this.data = data;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public Throwable getException() {
        return exception;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public static <T> GetResult<T> success(String msg){
        return new GetResult<>(0,true,msg,null);
    }

    public static <T> GetResult<T> success(String msg,T data){
        return new GetResult<>(0,true,msg,data);
    }

    public static <T> GetResult<T> success(int code,String msg,T data){
        return new GetResult<>(code,true,msg,data);
    }

    /**
     * The code stays 0 and the message is copied from e.getMessage(), which may be null. A null e
     * throws a NullPointerException here instead of giving a result.
     */
    public static <T>GetResult<T> error(Exception e){
        return new GetResult<>(0,false,e.getMessage(),null,e);
    }
    /**
     * These error overloads leave exception null, so getException only returns a value for results
     * built by error(Exception).
     */
    public static <T>GetResult<T> error(String msg){
        return new GetResult<>(0,false,msg,null);
    }
    public static <T>GetResult<T> error(String msg,T data){
        return new GetResult<>(0,false,msg,data);
    }
    public static <T>GetResult<T> error(int code,String msg){
        return new GetResult<>(code,false,msg,null);
    }
    public static <T>GetResult<T> error(int code,String msg,T data){
        return new GetResult<>(code,false,msg,data);
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
