// Stand-in for the host browser's interface that receives an Activity's pause and resume.
package com.tencent.mtt.x86;

public interface ActivityStateListener {
    void onResume();

    void onPause();
}
