// Stand-in for Crashlytics' Report: a stored crash report (file name, identifier, file(s), headers, remove, type) and its Type.
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

public interface Report {
    String a();

    String b();

    File c();

    File[] d();

    Map<String, String> e();

    void f();

    Type g();

    enum Type {
        JAVA,
        NATIVE
    }
}
