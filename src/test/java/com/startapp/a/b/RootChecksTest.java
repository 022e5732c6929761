/*
 * Robolectric tests of a_2: its a() and b() are checked against packages installed in the shadow
 * package manager, and its static a(String) against files on the host.
 */
package com.startapp.a.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootChecksTest {

    @Test
    public void findsAListedPackageOnlyOnceItIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        a_2 checks = new a_2(app);
        assertFalse(checks.a());
        assertFalse(checks.b());

        // Installing the listed name b_2.a[6] turns a() true and leaves b() false; after b_2.b[0]
        // is installed, b() turns true.
        install(app, b_2.a[6]);
        assertTrue(checks.a());
        assertFalse(checks.b());

        install(app, b_2.b[0]);
        assertTrue(checks.b());
    }

    @Test
    public void looksForTheFileInTheListedDirectories() {
        // "/dev/" is the 14th directory, and every Linux host has /dev/null.
        assertTrue(a_2.a("null"));
        // The nanoTime suffix makes a name that exists in none of the directories.
        assertFalse(a_2.a("no-such-file-" + System.nanoTime()));
    }

    /**
     * The PackageInfo carries only a package name, which is enough for the shadow package manager
     * to list the package.
     */
    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
