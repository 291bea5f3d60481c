/*
 * Callback pair through which a request reports either its raw response text or a failure message.
 */
package com.teldara.chezhushenghuo.net;

public interface NetReceiveDelegate {

    public void receiveSuccess(NetReceiveDelegate netReceiveDelegate, String result);

    public void receiveFail(NetReceiveDelegate netReceiveDelegate, String message);
}
