package net;

/**
 * One answer of the cinema server: {"code":0,"message":"...","data":...}. Code 0 is success; data
 * keeps the payload as JSON text (a string payload as the string itself).
 */
public class ApiResponse {
    /**
     * Stays -1 until a code is read, so a missing code or an unparsed answer never counts as
     * success.
     */
    public int code = -1;
    public String message;
    public String data;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
