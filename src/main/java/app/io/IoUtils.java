/*
 * Stream and file helpers: copying and reading streams, Java serialization to and from byte
 * arrays, and creating or deleting directories. Serialization failures are printed through
 * FileLogger and turned into null, and close failures are printed and ignored. Stream reads throw
 * IOException to the caller.
 */
package app.io;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public abstract class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            FileLogger.printThrowable(e);
        }
    }

    public static boolean ensureDirectory(File directory) {
        if (directory.exists()) {
            if (directory.isDirectory()) {
                return true;
            }
            // A regular file occupying the path is deleted so that mkdirs can create the directory
            // in its place.
            directory.delete();
        }
        // mkdirs also creates missing parents and returns false if the directory could not be
        // made.
        return directory.mkdirs();
    }

    public static boolean ensureDirectory(String directory) {
        if (!TextUtils.isEmpty(directory)) {
            return ensureDirectory(new File(directory));
        }
        return false;
    }

    public static boolean deleteRecursively(File target) {
        if (target != null && target.exists()) {
            if (target.isFile()) {
                target.delete();
            } else if (target.isDirectory()) {
                // listFiles returns null on an I/O error. Children are deleted first because a
                // non-empty directory cannot be deleted.
                File[] children = target.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                target.delete();
            }
        }
        return true;
    }

    public static boolean deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bus = new ByteArrayOutputStream();
        copyStream(inputStream, bus);
        // Closing a ByteArrayOutputStream has no effect, so the bytes are still readable
        // afterwards.
        bus.close();
        return bus.toByteArray();
    }

    public static byte[] serialize(Object original) {
        ByteArrayOutputStream bao = null;
        ObjectOutputStream out = null;
        try {
            bao = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bao);
            out.writeObject(original);
            // Flushing pushes buffered object data into the byte array before it is copied out.
            out.flush();
            return bao.toByteArray();
        } catch (IOException e) {
            FileLogger.printThrowable(e);
        } finally {
            closeQuietly(out);
            closeQuietly(bao);
        }
        return null;
    }

    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(bytes);
            ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (Exception e) {
            FileLogger.printThrowable(e);
        } finally {
            closeQuietly(ois);
            closeQuietly(bis);
        }
        return null;
    }

    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here.
        byte[] bufffer = new byte[4096];
        while (true) {
            int temp = input.read(bufffer);
            if (temp == -1) {
                break;
            }
            output.write(bufffer, 0, temp);
        }
    }
}
