/*
 * Resolves one IPlatformHelper when the class initializes and keeps it in PLATFORM. The first
 * ServiceLoader provider wins; if there is none, the NeoForge helper is created by reflection.
 */
package com.raldetor.zoltraakcinematic.platform;

import java.util.Iterator;
import java.util.ServiceLoader;

public class Services {

    public static final IPlatformHelper PLATFORM = loadPlatform();

    private static IPlatformHelper loadPlatform() {
        // ServiceLoader discovery is the preferred path
        Iterator<IPlatformHelper> it = ServiceLoader.load(IPlatformHelper.class).iterator();
        if (it.hasNext()) return it.next();

        // Fallback: direct instantiation of the NeoForge implementation
        try {
            return (IPlatformHelper) Class.forName(
                    "com.raldetor.zoltraakcinematic.platform.neoforge.NeoForgePlatformHelper"
            ).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            // Because this runs during static initialization, any failure makes the first access
            // to PLATFORM throw an ExceptionInInitializerError.
            throw new RuntimeException("Failed to locate an IPlatformHelper implementation via ServiceLoader or fallback", e);
        }
    }
}
