/* Stand-in for the AMap 2D SDK's BitmapDescriptor: nothing is drawn, so it carries nothing. */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
}
