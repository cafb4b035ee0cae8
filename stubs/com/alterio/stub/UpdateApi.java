/*
 * Stand-in for the resource update server (under /update/ of both hosts): config.xml, the update
 * config the SDK's updater reads (one element per value), and the files it names, built in
 * memory: the patches n.zip / basen.zip (each taking the resources from version n-1 to n, with
 * config/version.txt holding n), the extension package extall.zip and the game's APK game.apk.
 * Files answer a "Range: bytes=N-" request with 206 and Content-Range, or 416 past the end.
 * Tests set what it offers through the static fields and read the requests it got.
 */
package com.alterio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateApi implements HttpHandler {
    /** "/<data>/<mkdir>/": the game's bundled zip is assets/<mkdir>/all.zip (or baseall.zip). */
    public static String dirbase;
    /** The newest resource version: patches 1..resVersion are offered. */
    public static int resVersion;
    /** Above the app's versionCode, game.apk is offered; 0 offers none. */
    public static int apkVersion;
    /** Whether extall.zip is offered. */
    public static boolean ext;
    /** Files served with one byte changed, so their MD5 no longer matches the config. */
    public static final Set<String> corrupt = new HashSet<String>();
    /** How long a file download ("Range" request) waits before it is answered, in ms. */
    public static int pauseMillis;
    /** Every request, as "name" or "name bytes=N-". */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    static {
        reset();
    }

    /** What the example's game gets: its resources at version 1, nothing newer. */
    public static void reset() {
        dirbase = "/alterio/ddlgame/";
        resVersion = 1;
        apkVersion = 0;
        ext = false;
        pauseMillis = 0;
        corrupt.clear();
        requests.clear();
    }

    /** A file as served (before any corruption), or null. */
    public static byte[] file(String name) throws IOException {
        if (name.equals("game.apk")) {
            return ("game apk " + apkVersion).getBytes(StandardCharsets.UTF_8);
        }
        if (name.equals("extall.zip")) {
            return zip("ext/ext.txt", "extension package");
        }
        if (name.matches("(base)?\\d+\\.zip")) {
            String n = name.replaceAll("\\D", "");
            return zip("config/version.txt", n, "res/patch" + n + ".txt", "patch " + n);
        }
        return null;
    }

    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            ZipEntry entry = new ZipEntry(namesAndTexts[i]);
            entry.setTime(1577836800000L); // fixed, so the bytes and their MD5 stay the same
            zip.putNextEntry(entry);
            zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = SdkServer.action(exchange);
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? name : name + " " + range);
        if (range != null && pauseMillis > 0) {
            try {
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (name.equals("config.xml")) {
            SdkServer.send(exchange, 200, "text/xml; charset=utf-8", config(exchange).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = file(name);
        if (data == null) {
            SdkServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (corrupt.contains(name)) {
            data[data.length / 2] ^= 1;
        }
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : -1;
        if (from >= data.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            SdkServer.send(exchange, 416, "text/plain", new byte[0]);
        } else if (from >= 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            SdkServer.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(data, from, data.length));
        } else {
            SdkServer.send(exchange, 200, "application/octet-stream", data);
        }
    }

    private static String config(HttpExchange exchange) throws IOException {
        String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                + exchange.getRequestHeaders().getFirst("Host") + "/update/";
        StringBuilder xml = new StringBuilder("<update><dirbase>" + dirbase + "</dirbase><resurl>" + base
                + "</resurl><svrresver>" + resVersion + "</svrresver><baseresver>" + resVersion + "</baseresver>");
        for (int n = 1; n <= resVersion; n++) {
            xml.append("<md5_" + n + ">" + SdkServer.md5(file(n + ".zip")) + "</md5_" + n + ">");
        }
        if (ext) {
            xml.append("<exturl>" + base + "extall.zip</exturl><md5ext>" + SdkServer.md5(file("extall.zip")) + "</md5ext>");
        }
        if (apkVersion > 0) {
            xml.append("<apkver>" + apkVersion + "</apkver><apkurl>" + base + "game.apk</apkurl><md5apk>"
                    + SdkServer.md5(file("game.apk")) + "</md5apk>");
        }
        return xml.append("</update>").toString();
    }
}
