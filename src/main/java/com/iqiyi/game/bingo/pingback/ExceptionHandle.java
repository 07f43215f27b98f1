/*
 * Maps a failure thrown during a request to a ResponeThrowable that carries a user-facing message
 * and a numeric code, either a category from ERROR or a ServerException's own code.
 * handleException tests the exception type in a fixed order, and the first match decides. Anything
 * unmatched becomes UNKNOWN. Three messages are used: a network problem notice, a system busy
 * notice and a certificate notice.
 */
package com.iqiyi.game.bingo.pingback;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ExceptionHandle {

    //对应HTTP的状态码
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;


    public static ResponeThrowable handleException(Throwable e){

        ResponeThrowable ex;
        if (e instanceof HttpException){
            HttpException httpException = (HttpException) e;
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);

            // Every listed status falls through to default, so each HTTP status gets the same
            // network message. The code stays HTTP_ERROR rather than the status number, so a 404
            // and a 500 produce identical results.
            switch (httpException.code()){
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ex.message = "网络连接出现问题，请检查网络设置";
                    break;
            }
            return ex;
        }else if(e instanceof ServerException){
            ServerException resultException = (ServerException) e;
            // Keeps the server's own code instead of an ERROR constant.
            ex = new ResponeThrowable(resultException, resultException.code);
            ex.message = "系统繁忙，请稍后再试";
            return ex;
        }else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException){
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "系统繁忙，请稍后再试";
            return ex;
        }else if(e instanceof ConnectException){
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "网络连接出现问题，请检查网络设置";
            return ex;
        }else if(e instanceof javax.net.ssl.SSLHandshakeException){
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "系统繁忙，请稍后再试";
            return ex;
        }else if(e instanceof ConnectTimeoutException){

            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "网络连接出现问题，请检查网络设置";
            return ex;
        }else if(e instanceof java.net.SocketTimeoutException){
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "系统繁忙，请稍后再试";
            return ex;
        }else if(e instanceof UnknownHostException) {
            ex = new ResponeThrowable(e, ERROR.UNKNOWHOST_ERROR);
            ex.message = "网络连接出现问题，请检查网络设置";
            return ex;
        }else if(e instanceof SSLPeerUnverifiedException){
            ResponeThrowable ssl = new ResponeThrowable(e, ERROR.SSL_PEER_UNVERIFIED_EXCEPTION);
            ssl.message = "证书验证出现问题，请检查网络设置";
            return ssl;
        }else{
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = "系统繁忙，请稍后再试";
            return ex;
        }
    }

    /**
     * Category codes stored in ResponeThrowable.code for failures that are not a ServerException.
     */
    public class ERROR{

        /** 未知错误 **/
        public static final int UNKNOWN = 1000;

        /** 解析错误 **/
        public static final int PARSE_ERROR = 1001;

        /** 网络错误 */
        public static final int NETWORD_ERROR = 1002;

        /** 协议出错**/
        public static final int HTTP_ERROR = 1003;

        /** 证书出错 **/
        public static final int SSL_ERROR = 1005;

        /** 连接超时 **/
        public static final int TIMEOUT_ERROR = 1006;

        /** 主机地址未知的 **/
        public static final int UNKNOWHOST_ERROR = 1007;

        /** 证书验证失败**/
        public static final int SSL_PEER_UNVERIFIED_EXCEPTION = 1008;
    }

    /**
     * Carries its own code, which handleException copies unchanged.
     */
    public class ServerException extends RuntimeException{

        public int code;
        public String message;
    }

    /**
     * The public message field starts as the cause's message and handleException then replaces it,
     * so read message rather than getMessage for the user-facing text.
     */
    public static class ResponeThrowable extends Exception{

        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code){
            super(throwable);
            this.code = code;
            this.message = throwable.getMessage();
        }
    }
}
