/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load answers
 * "no fill" (error 1001) unless a test sets fill; show does nothing else.
 */
package com.facebook.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
