/*
 * Holds the Alipay merchant settings as constants: partner id, seller account, private key and
 * public key.
 */
package com.beltevan.jiuze.zhifubao;

public class ZfbUtil {

    // 商户PID
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";
    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";
    // 支付宝公钥
    public static final String RSA_PUBLIC = "";
}
