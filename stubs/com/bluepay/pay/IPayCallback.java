/*
 * Stand-in for the BluePay SDK's IPayCallback: how a payment reports its result.
 */
package com.bluepay.pay;

import java.io.Serializable;

public abstract class IPayCallback implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String onPrepared();

    public abstract void onFinished(BlueMessage msg);
}
