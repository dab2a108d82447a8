/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package dk.brimera.nabiha;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="dk.brimera.nabiha.permission.MAPS_RECEIVE";
    }
}
