/*
 * Immutable result of every Zinny API: an int code where 0 means success, a description, and
 * optional typed content. When no description is given, a fixed text per known code fills it. The
 * factories create results directly, copy one into another content type, or create a success with
 * or without content.
 */
package com.welrador.zinny;

/**
 * Result of a Zinny API: code 0 is success, any other code is a failure.
 */
public class NZResult<T> {

    private final int code;
    private final String description;
    private final T content;

    protected NZResult(int code, String description, T content) {
        this.code = code;
        // getDescription never returns null. For example, getResult(3002) reads "not authorized",
        // and getResult(1234) reads "error 1234".
        this.description = (description != null) ? description : getDefaultDescription(code);
        this.content = content;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }

    public static <T> NZResult<T> getResult(int code) {
        return new NZResult<T>(code, null, null);
    }

    public static <T> NZResult<T> getResult(int code, String description) {
        return new NZResult<T>(code, description, null);
    }

    public static <T> NZResult<T> getResult(int code, String description, T content) {
        return new NZResult<T>(code, description, content);
    }

    /**
     * Copies code, description and content into a result of another content type.
     */
    @SuppressWarnings("unchecked")
    public static <T> NZResult<T> getResult(NZResult<?> result) {
        if (result == null) {
            // A null source result becomes 2001, "network error".
            return getResult(2001);
        }
        // The content is carried over unchanged by an unchecked cast. If it is not really a T, the
        // ClassCastException appears where the caller reads it.
        return new NZResult<T>(result.code, result.description, (T) result.content);
    }

    public static <T> NZResult<T> getSuccessResult() {
        return new NZResult<T>(0, null, null);
    }

    public static <T> NZResult<T> getSuccessResult(T content) {
        return new NZResult<T>(0, null, content);
    }

    /**
     * Codes outside this list still get a description of the form "error <code>".
     */
    private static String getDefaultDescription(int code) {
        switch (code) {
            case 0: return "success";
            case 1001: return "cancelled by user";
            case 2001: return "network error";
            case 2002: return "request timed out";
            case 2003: return "invalid response";
            case 3000: return "configuration error";
            case 3001: return "not supported";
            case 3002: return "not authorized";
            case 4000: return "invalid parameter";
            case 4001: return "exception";
            case 4002: return "invalid account";
            case 9001: return "terms not agreed";
            case 9900: return "application terminated";
            default: return "error " + code;
        }
    }

    @Override
    public String toString() {
        return "NZResult{code=" + code + ", description=" + description + ", content=" + content + "}";
    }
}
