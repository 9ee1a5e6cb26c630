package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

import java.io.File;

import logging.Logger;

/**
 * Keeps the folder where the VPN client caches certificate revocation lists.
 */
public class CrlManager {
    private static File crlDirectory;

    public static void init(Context context) {
        crlDirectory = new File(context.getFilesDir(), "crl");
        if (!crlDirectory.isDirectory() && !crlDirectory.mkdirs()) {
            Logger.warn("Can't create the CRL folder " + crlDirectory);
        }
    }
}
