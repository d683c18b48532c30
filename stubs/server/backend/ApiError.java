/*
 * Stand-in for the app's backend, which can't be had here: a refused request, answered as the
 * error envelope {"code", "msg"}.
 */
package backend;

/** Thrown by a handler to answer an error envelope; the HTTP status follows the code. */
public class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public final String code;
    public final int    status;

    public ApiError(String code, String msg) {
        this(code, msg, 200);
    }

    public ApiError(String code, String msg, int status) {
        super(msg);
        this.code = code;
        this.status = status;
    }

    /** A missing or malformed parameter. */
    public static ApiError bad(String msg) {
        return new ApiError("400", msg, 400);
    }

    /** Not logged in, or the login is no longer valid (the app treats "401" as an expired login). */
    public static ApiError login() {
        return new ApiError("401", "请先登录", 401);
    }

    /** Something the request names does not exist. */
    public static ApiError notFound(String what) {
        return new ApiError("404", what + "不存在", 404);
    }

    /** The request is understood but refused in the current state. */
    public static ApiError refused(String msg) {
        return new ApiError("409", msg, 200);
    }
}
