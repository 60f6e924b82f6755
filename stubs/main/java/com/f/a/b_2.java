// Stand-in for the page-lifecycle analytics SDK the code names by its shortened name (b = onResume,
// a = onPause). Plain: it records nothing and sends nothing.
package com.f.a;

import android.content.Context;

public class b_2 {

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }
}
