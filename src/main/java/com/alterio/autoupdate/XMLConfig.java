package com.alterio.autoupdate;

import com.alterio.sdk.util.ParseXML;

import java.util.Properties;

/**
 * The update config the server gives (one element per value, see the stand-in UpdateApi) and the
 * local resource version, curresver.
 */
public class XMLConfig {
    /** The folder under the data folder that the resources unpack into: the second part of dirbase. */
    public static String DIR2 = "";
    /** The bundled base package in the assets: DIR2/baseall.zip. */
    public static String ASSETSALLRES_BASE = "";

    /** "/<data>/<mkdir>/": where the resources live under the storage root. */
    public String dirbase;
    public String resurl;
    public String exturl;
    public String apkurl;
    public String ApkTempFile;
    public String md5Apk;
    public String md5BaseResAll;
    public String md5AllRes;
    public String md5ExtResAll;
    public int svrresver;
    public int baseResVersionUpdated;
    public int apkver;
    public int curresver = -1;
    private Properties props;

    public void load(String url) throws Exception {
        ParseXML parser = new ParseXML();
        parser.parse(url);
        props = parser.getProps();
        dirbase = props.getProperty("dirbase");
        resurl = props.getProperty("resurl", "");
        exturl = props.getProperty("exturl", "");
        apkurl = props.getProperty("apkurl", "");
        md5Apk = props.getProperty("md5apk", "");
        md5BaseResAll = props.getProperty("md5baseall", "");
        md5AllRes = props.getProperty("md5all", "");
        md5ExtResAll = props.getProperty("md5ext", "");
        svrresver = Integer.parseInt(props.getProperty("svrresver", "0"));
        baseResVersionUpdated = Integer.parseInt(props.getProperty("baseresver", "0"));
        apkver = Integer.parseInt(props.getProperty("apkver", "0"));
        DIR2 = dirbase.split("/")[2];
        ASSETSALLRES_BASE = DIR2 + "/baseall.zip";
    }

    /** The MD5 of patch n (n.zip, or basen.zip after a base package). */
    public String GetMd5ResByIndex(int n) {
        return props.getProperty("md5_" + n, "");
    }

    public void AddCurVer() {
        curresver++;
    }
}
