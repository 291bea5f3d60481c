/* Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: no Baidu Maps app can navigate. */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
}
