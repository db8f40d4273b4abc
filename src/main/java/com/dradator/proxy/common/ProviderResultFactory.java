/*
 * Fills an Android Bundle with a uniform result envelope: a "result" status string from ResultCode
 * plus "errorCode" and "errorMsg", and, depending on outcome, "methodResult" or "exceptionStack".
 * Callers pick one put method per outcome. Each put method overwrites "result" and "errorCode", so
 * the last call decides the status. appendErrorMsg and putExceptionResult extend whatever errorMsg
 * is already present, while putFailResult and putSuccessResult replace it. ErrorType supplies the
 * fixed code and message pairs used for failures.
 */
package com.dradator.proxy.common;

import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ProviderResultFactory {
    /**
     * Class.toString prefixes "class ", so TAG reads "class
     * com.dradator.proxy.common.ProviderResultFactory"; it is only used as the fallback stack
     * text.
     */
    public static final String TAG = ProviderResultFactory.class.toString();

    public static void appendErrorMsg(Bundle result, String msg) {
        // Seeds "default:" so the first append has a base, e.g. msg "x" gives "default: | x" and a
        // later "y" gives "default: | x | y"; a null msg appends " | null".
        if (result.getString("errorMsg") == null) {
            result.putString("errorMsg", "default:");
        }
        String errorMsg = result.getString("errorMsg");
        errorMsg += (" | " + msg);
        result.putString("errorMsg", errorMsg);
    }

    public static void putFailResult(Bundle result, ErrorType errorType) {
        // Replaces any errorMsg built by appendErrorMsg with the fixed description, e.g.
        // ErrorType.FAIL yields result "fail", errorCode "FAIL", errorMsg "execute fail".
        result.putString("result", ResultCode.FAIL.resultCode);
        result.putString("errorMsg", errorType.errorMsg);
        result.putString("errorCode", errorType.errorCode);
    }

    public static void putExceptionResult(Bundle result, Exception e) {
        result.putString("result", ResultCode.Exception.resultCode);
        result.putString("errorCode", "EXCEPTION");
        // No "default:" seed is added here, so with no prior errorMsg the concatenation starts
        // with "null", giving "null | " followed by the exception message.
        String errorMsg = result.getString("errorMsg");
        errorMsg += (" | " + e.getMessage());
        result.putString("errorMsg", errorMsg);
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            // The printed stack trace is wrapped in CRLF on both sides so it stands apart when
            // shown inside other text.
            String ext = "\r\n" + writer.toString() + "\r\n";
            writer.close();
            printWriter.close();
            result.putString("exceptionStack",ext);
        } catch (Exception ex) {
            // If capturing the trace throws, a fixed marker built from TAG is stored instead, so
            // "exceptionStack" is still set.
            StringBuilder buf = (new StringBuilder(TAG)).append("_ErrorInfoFromException");
            result.putString("exceptionStack",buf.toString());
        }

    }

    public static void putSuccessResult(Bundle result, Bundle methodResult) {
        result.putString("result", ResultCode.SUCCESS.resultCode);
        // Error keys are set to empty strings rather than removed, so a reused Bundle never keeps
        // an earlier failure's text under a success result.
        result.putString("errorMsg", "");
        result.putString("errorCode", "");
        result.putBundle("methodResult", methodResult);
    }

    /**
     * Fixed failure descriptors; in every constant errorCode equals the constant's own identifier,
     * and errorMsg is the text putFailResult writes.
     */
    public static enum ErrorType {
        PROVIDER_PARAM_IS_NULL("PROVIDER_PARAM_IS_NULL", "provider param is null"),
        SHARED_PREFS_PARAM_ILLEGAL("SHARED_PREFS_PARAM_ILLEGAL", "shared prefs param illegal"),
        PROVIDER_PARAM_ILLEGAL("PROVIDER_PARAM_ILLEGAL", "provider param illegal"),
        DEX_NO_EXISTS("DEX_NO_EXISTS", "the dex file no exists"),
        INVOKE_METHOD_PARAM_ILLEGAL("INVOKE_METHOD_PARAM_ILLEGAL", "invoke method param is illegal"),
        SUB_SERVICE_CLASS_NO_EXISTS("SUB_SERVICE_CLASS_NO_EXISTS", "can't find the sub service class"),
        METHOD_RESULT_IS_NULL("METHOD_RESULT_IS_NULL", "invoke method result is null"),
        PROVIDER_METHOD_NAME_ILLEGAL("PROVIDER_METHOD_NAME_ILLEGAL", "methodStr IllegalArgumentException"),
        FAIL("FAIL","execute fail"),
        RESOURCE_PROXY_PARAM_IS_NULL("RESOURCE_PROXY_PARAM_IS_NULL", "resource proxy param is null"),
        RESOURCE_NAME_IS_NOT_EXIST("RESOURCE_NAME_IS_NOT_EXIST", "resource name is not exist"),
        RESOURCE_NAME_PARAM_IS_NULL("RESOURCE_NAME_PARAM_IS_NULL", "the param of resource name is null in param bundle"),
        RESOURCE_ID_IS_VALID("RESOURCE_ID_IS_VALID","被测包中找不到资源ID对应资源"),
        RESOURCE_METHOD_IS_VALID("RESOURCE_METHOD_IS_VALID","无定义的资源方法，具体查看资源方法类ResourceProxyMethod"),
        UNKNOWN_EXCEPTION("UNKNOWN_EXCEPTION"," 在resource资源中找不到resName的ID"),
        ;


        /**
         * 错误编码
         */
        public String errorCode;
        /**
         * 错误描述
         */
        public String errorMsg;

        private ErrorType(String errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

    }

    /**
     * 结果
     */
    public static enum ResultCode {
        /**
         * The lowercase resultCode strings are what the factory stores under "result".
         */
        SUCCESS("success", "success"),
        FAIL("fail", "fail"),
        Exception("exception", "exception");

        public String resultCode;
        public String resultMsg;

        private ResultCode(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }
    }

}
