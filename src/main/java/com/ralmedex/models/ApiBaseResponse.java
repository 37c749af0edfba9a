package com.ralmedex.models;

/**
 * Envelope of every backend answer: ack is "true" or "false" as text, data holds the payload and
 * error holds a code ("200" on success) and a message.
 */
public class ApiBaseResponse<T> {

    private String ack;
    private T data;
    private ApiError error;

    public String getAck() {
        return ack;
    }

    public T getData() {
        return data;
    }

    public ApiError getError() {
        return error;
    }

    public static class ApiError {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
