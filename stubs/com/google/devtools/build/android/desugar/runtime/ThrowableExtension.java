// Stand-in for the desugar runtime's
// com.google.devtools.build.android.desugar.runtime.ThrowableExtension, because no registry serves
// it. On the JVM a Throwable prints itself, so it hands on to Throwable.printStackTrace().
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
