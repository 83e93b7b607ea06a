/*
 * Sends lookups of android.* and com.android.internal.* classes to the calling thread's context
 * loader when that loader is Robolectric's. Every other lookup takes the usual parent-first path.
 */
package com.quaralia.radio;

/**
 * The host's part, given to the test JVM as -Djava.system.class.loader. Robolectric runs the app
 * in its own class loader, but a Resources made without one (AppCompat's TintResources) loads
 * framework drawable classes through the system class loader: on Robolectric's threads, Android
 * classes come from Robolectric's loader, as on a device they come from the system one.
 */
public class SandboxSystemClassLoader extends ClassLoader {

    /**
     * The JVM builds a -Djava.system.class.loader class through a public constructor that takes
     * the parent loader, so this signature must stay.
     */
    public SandboxSystemClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null && context.getClass().getName().startsWith("org.robolectric.")
                && (name.startsWith("android.") || name.startsWith("com.android.internal.")))
            return context.loadClass(name);
        return super.loadClass(name, resolve);
    }
}
