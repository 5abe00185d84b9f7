/*
 * STAND-IN for the TLS credentials that a cloud phone and the native SDK share (the real ones live
 * inside the native library). One self-signed key pair for 127.0.0.1, made once per process with
 * the JDK's keytool, password "keypassword": the stand-in device serves its WebSockets with it, and
 * the stand-in native engine hands it to the client as its wss key store.
 */
package com.sq.stub.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

public final class DeviceKeyStore {
    public static final String PASSWORD = "keypassword";
    private static KeyStore sKeyStore;

    private DeviceKeyStore() {
    }

    public static synchronized KeyStore get() {
        if (sKeyStore == null) {
            try {
                File file = File.createTempFile("stand-in-device", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650",
                        "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", PASSWORD, "-keypass", PASSWORD)
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool failed");
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, PASSWORD.toCharArray());
                }
                sKeyStore = keyStore;
            } catch (Exception e) {
                throw new IllegalStateException("cannot make the stand-in device key store", e);
            }
        }
        return sKeyStore;
    }
}
