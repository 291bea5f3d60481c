/* Stand-in for the AMap 2D SDK's CameraUpdate: the camera is not drawn, so it carries nothing. */
package com.amap.api.maps2d;

public class CameraUpdate {
}
