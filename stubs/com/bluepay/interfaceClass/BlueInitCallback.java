/*
 * Stand-in for the BluePay SDK's BlueInitCallback: how the billing client reports its start-up.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {

    void initComplete(String loginResult, String resultDesc);
}
