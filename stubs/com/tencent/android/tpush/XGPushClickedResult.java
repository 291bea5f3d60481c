/* Stand-in for Tencent XG push's XGPushClickedResult: never produced here. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
