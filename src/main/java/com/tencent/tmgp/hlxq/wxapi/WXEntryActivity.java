/*
 * Subclasses BaseWXEntryActivity with an empty body, so all its behaviour is inherited.
 */
package com.tencent.tmgp.hlxq.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity  extends BaseWXEntryActivity
{
    
}
