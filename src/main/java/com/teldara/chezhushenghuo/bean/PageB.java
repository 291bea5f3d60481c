/*
 * Holds a pageCount that has a getter but no setter.
 */
package com.teldara.chezhushenghuo.bean;

public class PageB {

	private int pageCount;

	public int getPageCount() {
		return pageCount;
	}
}
