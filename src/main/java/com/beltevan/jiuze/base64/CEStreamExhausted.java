package com.beltevan.jiuze.base64;

import java.io.IOException;

/**
 * Exception for reaching the end of the stream.
 */
public class CEStreamExhausted extends IOException {
    /**
     * Carries no message; it only signals that input ran out before decoding could finish.
     */
    private static final long serialVersionUID = 1L;
}
