/*
 * Loads the native library ca_dec when the class is first initialised; nativeDecFile is
 * implemented there.
 */
package com.ixneren.etextbook;

public class dec {
    static {
        System.loadLibrary("ca_dec");
    }

    public native static int nativeDecFile(String path);
}
