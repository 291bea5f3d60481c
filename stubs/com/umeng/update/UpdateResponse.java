/* Stand-in for Umeng update's UpdateResponse: never produced here. */
package com.umeng.update;

public class UpdateResponse {
}
