/*
 * Empty serializable type holding only a serialVersionUID and no data.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;

public class PaySuccessInfo implements Serializable{

	private static final long serialVersionUID = -1832237518353952437L;

	
}
