/*
 * Stand-in for the game account server's API (under /api/ of both hosts), in memory: accounts
 * registered and checked, a new token at each login, one guest account per device that binding
 * turns into a named account, and accounts for Facebook users. Passwords arrive as their MD5; a
 * login's Sign must be the MD5 of UserName + Password + AppId. Answers are JSON; a refusal has no
 * uid and a Message.
 */
package com.alterio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AccountApi implements HttpHandler {

    private static class Account {
        String uid, name, password, userType, bindType, token, phone;
    }

    private final Map<String, Account> byName = new HashMap<String, Account>();
    private final Map<String, Account> byUid = new HashMap<String, Account>();
    private final Map<String, Account> guestByDevice = new HashMap<String, Account>();
    private final Map<String, Account> byFacebookId = new HashMap<String, Account>();
    private int lastUid = 10000;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = SdkServer.params(exchange);
        String action = SdkServer.action(exchange);
        JSONObject reply;
        try {
            if ("Register".equals(action)) {
                reply = register(p);
            } else if ("Login".equals(action)) {
                reply = login(p);
            } else if ("Guest/GuestLogin".equals(action)) {
                reply = guestLogin(p);
            } else if ("Guest/Bind".equals(action)) {
                reply = bind(p);
            } else if ("thirdlogin".equals(action)) {
                reply = thirdLogin(p);
            } else {
                reply = refuse("Unknown call " + action);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        // The page is a file:// page of the app.
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        SdkServer.sendJson(exchange, reply);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = value(p, "UserName");
        if (name.isEmpty() || value(p, "Password").isEmpty()) {
            return refuse("Account and password are needed");
        }
        if (byName.containsKey(name)) {
            return refuse("This account already exists");
        }
        return answer(newAccount(name, value(p, "Password"), "1"), false);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        Account account = byName.get(value(p, "UserName"));
        if (account == null || !account.password.equals(value(p, "Password"))) {
            return refuse("Wrong account or password");
        }
        if (!signed(p)) {
            return refuse("Bad sign");
        }
        return answer(account, false);
    }

    /** The device's guest, made on its first guest login; with a UserName, only that guest, signed. */
    private JSONObject guestLogin(Map<String, String> p) throws Exception {
        String device = value(p, "DeviceId");
        if (device.isEmpty() || !"50".equals(p.get("UserType"))) {
            return refuse("A guest login needs the device and user type 50");
        }
        Account guest = guestByDevice.get(device);
        if (!value(p, "UserName").isEmpty()) {
            if (guest == null || !"50".equals(guest.userType) || !guest.name.equals(value(p, "UserName")) || !signed(p)) {
                return refuse("No such guest on this device");
            }
        } else if (guest == null || !"50".equals(guest.userType)) {
            guest = newAccount("Guest" + (lastUid + 1), "", "50");
            guestByDevice.put(device, guest);
        }
        return answer(guest, false);
    }

    /** Turns the guest UId (with its current Token) into the account UserName/Password. */
    private JSONObject bind(Map<String, String> p) throws Exception {
        Account guest = byUid.get(value(p, "UId"));
        String name = value(p, "UserName");
        if (guest == null || !"50".equals(guest.userType) || !guest.token.equals(p.get("Token"))) {
            return refuse("Not a logged-in guest");
        }
        if (name.isEmpty() || value(p, "Password").isEmpty() || byName.containsKey(name)) {
            return refuse("Choose another account name and a password");
        }
        byName.remove(guest.name);
        guest.name = name;
        guest.password = p.get("Password");
        guest.phone = value(p, "Phone");
        guest.userType = "2";
        guest.bindType = "2";
        byName.put(name, guest);
        return answer(guest, false);
    }

    /** JSON: the Facebook user id under the blank key "", AccessToken, UserType 4, AppId. */
    private JSONObject thirdLogin(Map<String, String> p) throws Exception {
        String facebookId = value(p, "");
        if (facebookId.isEmpty() || value(p, "AccessToken").isEmpty() || !"4".equals(p.get("UserType"))) {
            return refuse("Facebook login refused");
        }
        Account account = byFacebookId.get(facebookId);
        boolean first = account == null;
        if (first) {
            account = newAccount("fb" + facebookId, "", "4");
            byFacebookId.put(facebookId, account);
        }
        return answer(account, true).put("FirstLogin", first);
    }

    private Account newAccount(String name, String password, String userType) {
        Account account = new Account();
        account.uid = String.valueOf(++lastUid);
        account.name = name;
        account.password = password;
        account.userType = userType;
        account.bindType = "1";
        byUid.put(account.uid, account);
        byName.put(name, account);
        return account;
    }

    /** A new token for each login; the uid under "UId", or under the blank key for Facebook logins. */
    private JSONObject answer(Account account, boolean blankUidKey) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject()
                .put(blankUidKey ? "" : "UId", account.uid)
                .put("UserName", account.name)
                .put("Token", account.token)
                .put("ChangedPassword", "1")
                .put("BindType", account.bindType)
                .put("UserType", account.userType);
    }

    private static JSONObject refuse(String message) throws Exception {
        return new JSONObject().put("Code", 1).put("Message", message);
    }

    private static boolean signed(Map<String, String> p) throws Exception {
        String text = value(p, "UserName") + value(p, "Password") + value(p, "AppId");
        return SdkServer.md5(text.getBytes("UTF-8")).equals(p.get("Sign"));
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }
}
