// Stand-in for the host browser's interface for parts that its boot loads.
package com.tencent.mtt.boot.browser;

public interface Loadable {
    void load();
}
