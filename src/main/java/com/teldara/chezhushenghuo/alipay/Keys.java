/*
 * Groups static string constants for partner, seller and key values under one final class, so that
 * other code can refer to them by name.
 */
package com.teldara.chezhushenghuo.alipay;

public final class Keys {

	public static final String DEFAULT_PARTNER = "";

	public static final String DEFAULT_SELLER = "";

	public static final String PRIVATE = "";
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
