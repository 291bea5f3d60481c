/* Stand-in for the AMap search SDK's LatLonPoint: only passed through. */
package com.amap.api.services.core;

public class LatLonPoint {
}
