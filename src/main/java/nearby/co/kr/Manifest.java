/*
 * Declares this package's custom message permission name as a string constant.
 */
package nearby.co.kr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nearby.co.kr.permission.C2D_MESSAGE";
    }
}
