/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.talnotra.liwuyue;

public final class Manifest {
    public static final class permission {
        public static final String SENDMAIL="oem.permission.SENDMAIL";
    }
}
