/*
 * Stand-in for the BluePay SDK's BlueMessage: the result of a payment.
 */
package com.bluepay.pay;

public class BlueMessage {

    private final int code;
    private final String desc;
    private final String propsName;
    private final String price;

    BlueMessage(int code, String desc, String propsName, String price) {
        this.code = code;
        this.desc = desc;
        this.propsName = propsName;
        this.price = price;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPropsName() {
        return propsName;
    }

    /** The paid price in cents. */
    public String getPrice() {
        return price;
    }
}
