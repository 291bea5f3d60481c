/*
 * Shows the activity_serv layout as a static screen and adds no behaviour of its own.
 */
package com.teldara.chezhushenghuo;

import android.os.Bundle;

/**
 * 服务协议
 * 
 */
public class ServActivity extends CheZhuShengHuoActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serv);
		
		
	}
}
