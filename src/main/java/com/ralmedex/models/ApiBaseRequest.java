package com.ralmedex.models;

/**
 * Body of the update calls; the request object travels under "data".
 */
public class ApiBaseRequest<T> {

    private T data;

    public void setData(T data) {
        this.data = data;
    }
}
