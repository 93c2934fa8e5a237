/*
 * Exposes two native calls from the app's JNI library, which is loaded once, when this class is
 * first used.
 */
package id.mimelio.sshtunnelmaker;

/**
 * JNI bridge to the app's native library (libsystem.so), which hands the tun device's file
 * descriptor to tun2socks and closes it. The library is a device-level part built for Android
 * only: on a machine without it, the first call throws UnsatisfiedLinkError.
 */
public class System {
    static {
        // The fully qualified name is needed because this class is itself named System.
        java.lang.System.loadLibrary("system");
    }

    public static native int sendfd(int fd, String sockPath);

    public static native void jniclose(int fd);
}
