// Stand-in for the Xiaomi game SDK (HyDJ): the init result callback that MyApplication passes.
package com.xiaomi.hy.dj;

public interface InitCallback {
    void onInitCompleted();

    void onInitFail(String reason);
}
