/*
 * Exposes a package-scoped permission name as a string constant for code references.
 */
package zw.co.loop.onlineauctionzim;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "zw.co.loop.onlineauctionzim.permission.C2D_MESSAGE";
    }
}
