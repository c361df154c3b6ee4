/*
 * Immutable event holding one string code, set at construction and returned unchanged.
 */
package com.eldenor.semiknow.event;

/**
 * 微信授权返回的 code
 */
public class LoginEvent {
    private final String code;

    public LoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
