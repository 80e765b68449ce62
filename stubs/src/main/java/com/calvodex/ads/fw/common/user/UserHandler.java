// Plain stand-in for the product's sign-in subsystem, which is not rebuilt here: it holds the
// ADSUsers id of the user signed in on this request's thread, as the host records it.
package com.calvodex.ads.fw.common.user;

public class UserHandler {
    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();

    public static Long getUserId() {
        return USER_ID.get();
    }

    /** Recorded by the host (or a test) once the user is signed in; null clears it. */
    public static void setUserId(Long userId) {
        USER_ID.set(userId);
    }
}
