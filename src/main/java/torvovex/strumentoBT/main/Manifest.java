/*
 * Holds the two Bluetooth permission names as string constants for code to reference.
 */
package torvovex.strumentoBT.main;

public final class Manifest {
    public static final class permission {
        public static final String BLUETOOTH="android.permission.BLUETOOTH";
        public static final String BLUETOOTH_ADMIN="android.permission.BLUETOOTH_ADMIN";
    }
}
