package com.beltevan.jiuze.base64;

import java.io.IOException;

/**
 * Exception for unexpected characters during encoded string decoding.
 */
public class CEFormatException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * msg describes the unexpected character or format met while decoding.
     */
    public CEFormatException(String msg) {
        super(msg);
    }
}
