package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's answer: errCode 0 is done, -1 failed, -2 cancelled by the
 * user; errStr tells why.
 */
public class BaseResp {

    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
}
