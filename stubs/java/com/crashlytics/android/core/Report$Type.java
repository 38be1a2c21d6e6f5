// Stand-in for Crashlytics' Report.Type, under the name the tree imports: the kind of a stored report.
package com.crashlytics.android.core;

public enum Report$Type {
    JAVA,
    NATIVE
}
