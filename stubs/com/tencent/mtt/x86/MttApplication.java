// Stand-in for the host browser's application class: only the context that the host sets at start.
package com.tencent.mtt.x86;

import android.content.Context;

public class MttApplication {
    public static Context sContext;
}
