// Stand-in for the WeChat SDK's request base (the real SDK needs the WeChat app, which this host lacks).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
