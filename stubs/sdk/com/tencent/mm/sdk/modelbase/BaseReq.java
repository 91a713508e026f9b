package com.tencent.mm.sdk.modelbase;

/** Stand-in for the old WeChat SDK request base class (not served by any registry). */
public abstract class BaseReq {
}
