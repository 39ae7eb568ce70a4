/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package nl.cylerex.veronicainside;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "nl.cylerex.veronicainside.permission.C2D_MESSAGE";
    }
}
