/*
 * Holds a title, a payload of type T and a map from integers to strings. There is no constructor
 * taking values, so every field starts null until its setter runs, and each getter returns what
 * was stored.
 */
package com.norlano.event;

import java.util.Map;

/**
 * 下载请求返回结果封装类
 */
public class DownloadEvent<T> {

    private String title;

    private T data;
    private Map<Integer, String> params;

    public String getTitle() {
        return title;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParams(Map<Integer, String> params) {
        this.params = params;
    }

    public T getData() {
        return data;
    }

    public Map<Integer, String> getParams() {
        return params;
    }
}
