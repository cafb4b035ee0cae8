package com.alterio.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * What the bundled package left behind (RES_PACKAGE_TYPE: BASE for baseall.zip, LARGE for
 * all.zip), kept in the data folder; put changes it in memory and refresh writes it.
 */
public class AppStateSaved {
    private static Properties props = new Properties();

    private static File file() {
        return new File(AutoUpdate.DATA_PATH, "appstate.properties");
    }

    public static boolean isWithBaseRes() {
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(file());
            p.load(in);
            in.close();
        } catch (IOException e) {
        }
        return "BASE".equals(p.getProperty("RES_PACKAGE_TYPE"));
    }

    public static void reset() {
        props.clear();
    }

    public static void put(String key, String value) {
        props.setProperty(key, value);
    }

    public static void refresh() {
        try {
            FileOutputStream out = new FileOutputStream(file());
            props.store(out, null);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
