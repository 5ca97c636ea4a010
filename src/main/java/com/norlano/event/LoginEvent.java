/*
 * Carries one integer code, fixed at construction and read through getCode.
 */
package com.norlano.event;

/**
 * 登录事件.
 */
public class LoginEvent {

    private int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
