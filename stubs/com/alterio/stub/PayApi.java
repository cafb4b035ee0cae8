/*
 * Stands in for the payment part of the SDK's servers (registered by SdkServer under /pay/ on both
 * hosts):
 *   channels.xml   the pay channel list: every channel the pay switch screen knows, DISABLED off;
 *   mol            the MOL payment request: checks its signature against the shared secret and
 *                  answers {"paymentUrl": ...}, or refuses (403, "status": "error");
 *   mol/page       that payment page; mol/return the page MOL sends the player back to;
 *   google/verify  the check of a Google Play purchase: its signature must be the billing
 *                  stand-in's (BillingHelper.sign, their shared key), each order is taken once.
 */
package com.alterio.stub;

import com.alterio.sdk.activity.gpPayUtil.BillingHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PayApi implements HttpHandler {
    /** The MOL secret this server shares with the app (mol_secret_key); a test may change it. */
    public static String molSecretKey = "mol-stand-in-secret";

    /** The pay ways first, in the order the pay switch screen groups them, then their channels. */
    public static final String[] CHANNELS = {"first_google", "first_bluepay", "first_molprepaidcard", "first_molewallet",
            "second_google", "second_bp12call", "second_bptruemoney", "second_bpdtachappy", "second_bpbluecoins",
            "second_bpviettel", "second_bpvinaphone", "second_bpmobifone", "second_bpvtc", "second_bpmogplay",
            "second_bpgameon", "second_molpointscard", "second_mol12call", "second_moltruemoney",
            "second_molnganluong", "second_moleasy2pay", "second_molpoints", "second_molpaybal"};
    public static final String DISABLED = "second_bpvtc";

    /** Why the last request was refused. */
    public static volatile String lastRefusal;
    private static final Set<String> checkedOrders = new HashSet<String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = SdkServer.action(exchange);
        Map<String, String> p = SdkServer.params(exchange);
        try {
            if (action.equals("channels.xml")) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<channels>\n<paymentchannels>"
                        + CHANNELS.length + "</paymentchannels>\n");
                for (int i = 0; i < CHANNELS.length; i++) {
                    xml.append("<paymentchannelid" + i + ">" + (i + 1) + "</paymentchannelid" + i + ">"
                            + "<paymentchannelname" + i + ">" + CHANNELS[i] + "</paymentchannelname" + i + ">"
                            + "<paymentchannelenable" + i + ">" + (CHANNELS[i].equals(DISABLED) ? 0 : 1) + "</paymentchannelenable" + i + ">\n");
                }
                SdkServer.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</channels>\n").toString().getBytes(StandardCharsets.UTF_8));
            } else if (action.equals("mol")) {
                String sign = p.get("amount") + p.get("applicationCode") + p.get("channelId") + p.get("currencyCode")
                        + p.get("customerId") + p.get("description") + p.get("referenceId") + p.get("returnUrl")
                        + p.get("version") + molSecretKey;
                if (!SdkServer.md5(sign.getBytes(StandardCharsets.UTF_8)).equals(p.get("signature"))) {
                    refuse(exchange, "invalid signature");
                    return;
                }
                String host = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
                SdkServer.sendJson(exchange, new JSONObject().put("paymentUrl", host + "/pay/mol/page?referenceId="
                        + enc(p.get("referenceId")) + "&amount=" + enc(p.get("amount")) + "&currencyCode=" + enc(p.get("currencyCode"))));
            } else if (action.equals("mol/page") || action.equals("mol/return")) {
                String text = action.equals("mol/return") ? "Payment finished. You can close this page."
                        : "Order " + p.get("referenceId") + ": " + p.get("amount") + " " + p.get("currencyCode");
                page(exchange, "<html><body><h3>MOL payment</h3><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
            } else if (action.equals("google/verify")) {
                String data = p.get("PurchaseData");
                String signature = p.get("Signature");
                JSONObject purchase = data == null ? null : new JSONObject(data);
                if (purchase == null || !BillingHelper.sign(data).equals(signature) || purchase.optInt("purchaseState", -1) != 0
                        || isEmpty(p.get("UserId")) || isEmpty(p.get("ServerId")) || !checkedOrders.add(purchase.getString("orderId"))) {
                    refuse(exchange, "purchase refused");
                    return;
                }
                SdkServer.sendJson(exchange, new JSONObject().put("status", "ok").put("orderId", purchase.getString("orderId")));
            } else {
                SdkServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            SdkServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void refuse(HttpExchange exchange, String message) throws Exception {
        lastRefusal = message;
        SdkServer.send(exchange, 403, "application/json; charset=utf-8",
                new JSONObject().put("status", "error").put("message", message).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        SdkServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }

}
