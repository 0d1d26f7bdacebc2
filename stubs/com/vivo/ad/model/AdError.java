// Stand-in for vivo's ad SDK (not on Maven Central): the error an ad callback is given.
package com.vivo.ad.model;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getErrorMsg() { return msg; }

    @Override
    public String toString() { return "AdError{" + code + "," + msg + "}"; }
}
