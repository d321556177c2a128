package com.google.android.alliance.response;

/**
 * Reply to binding an Alipay account.
 */
public class BindAlipayResponse extends BaseResponse {
}
