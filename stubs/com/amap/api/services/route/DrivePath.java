/* Stand-in for the AMap search SDK's DrivePath: only passed through. */
package com.amap.api.services.route;

public class DrivePath {
}
