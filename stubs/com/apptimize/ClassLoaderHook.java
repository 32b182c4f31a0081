// Stand-in for the hook engine's class-loader hook, which can't be had here: it sees no class load.
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ClassLoaderHook {
    final ClassLoader loader;
    final List<HookTarget> targets = new CopyOnWriteArrayList<>();

    ClassLoaderHook(ClassLoader loader) {
        this.loader = loader;
    }

    void register(HookTarget target) {
        targets.add(target);
    }
}
