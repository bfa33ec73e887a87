/*
 * Holds the merchant partner ID as one public constant.
 */
package com.mimevio.app.utils;

public class AlipayHelper {

    // 商户PID
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

}
