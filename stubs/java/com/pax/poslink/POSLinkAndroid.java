/*
 * Stand-in for the PAX POSLink SDK (com.pax.poslink), which no public registry serves: the members
 * PaxPayWork calls. init only checks its context, as the SDK needs one.
 */
package com.pax.poslink;

import android.content.Context;

public class POSLinkAndroid {

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("POSLink needs a context");
        }
    }
}
