/*
 * Keeps one random UUID per key in a file named by that key and returns it, creating and saving a
 * new one when the file is missing. readOrCreateSdCardId keeps the files in a data folder under
 * external storage, and readOrCreateInternalId keeps them in the directory
 * FileUtils.getCropDirectory returns. Both hand creation to writeNewUuid. A stored value is
 * returned as read, without checking that it is a UUID. Every method returns an empty string when
 * the file cannot be created, opened or read.
 */
package com.velvitia.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class IdStorage {
    /**
     *  Check if id exists. If not, create new id,
     *  otherwise read and return id.
     */
    public static String readOrCreateSdCardId(String key) {
        File base = new File(Environment.getExternalStorageDirectory(), "data");
        // Creates the folder on first use; if it cannot be created, no id is made and the empty
        // string is returned.
        if (!base.exists()) {
            if (!base.mkdirs()) {
                return "";
            }
        }
        File idFile = new File(base, key);
        if (!idFile.exists()) {
            return writeNewUuid(base, key);
        } else {
            try (FileInputStream in = new FileInputStream(idFile)) {
                byte[] bytes = new byte[1024];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = 0;
                }
                // One read of at most 1024 bytes. An empty file gives -1 and is replaced by a
                // fresh UUID, and longer content contributes only its first bytes.
                int len = in.read(bytes);
                if (len < 0) {
                    in.close();
                    return writeNewUuid(base, key);
                }
                // Decoded with the platform default charset, the same one getBytes uses in
                // writeNewUuid, so a 36-character UUID comes back unchanged.
                String uuid = new String(bytes, 0, len);
                in.close();
                return uuid;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     *  Check if id exists. If not, create new id,
     *  otherwise read and return id.
     */
    public static String readOrCreateInternalId(Context context, String key) {
        // No mkdirs happens here: if this directory does not exist, writeNewUuid cannot open the
        // file and returns the empty string.
        File base  = FileUtils.getCropDirectory(context);
        File idFile = new File(base, key);
        if (!idFile.exists()) {
            return writeNewUuid(base, key);
        } else {
            try (FileInputStream in = new FileInputStream(idFile)) {
                byte[] bytes = new byte[1024];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = 0;
                }
                int len = in.read(bytes);
                // Content of 1024 bytes or more is rejected here, unlike the external-storage
                // version: a random UUID is returned but not saved, so each such call gives a
                // different id.
                if (len < 0 || len >= 1024) {
                    in.close();
                    if (len >= 1024) {
                        return UUID.randomUUID().toString();
                    } else {
                        return writeNewUuid(base, key);
                    }
                } else {
                    String uuid = new String(bytes, 0, len);
                    in.close();
                    return uuid;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String writeNewUuid(File base, String key) {
        File idFile = new File(base, key);
        // FileOutputStream truncates an existing file, so this also replaces a stored id.
        try (FileOutputStream out = new FileOutputStream(idFile)) {
            String uuid = UUID.randomUUID().toString();
            out.write(uuid.getBytes());
            out.close();
            return uuid;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
