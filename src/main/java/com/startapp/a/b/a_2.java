package com.startapp.a.b;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Device checks for root indicators. Each check returns true if any one probe matches.
 */
public final class a_2 {

    private final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    // Method to check if any package of the list b_2.a is installed
    public final boolean a() {
        List<String> rootPkgs = new ArrayList<>();
        rootPkgs.addAll(Arrays.asList(b_2.a));
        return a(rootPkgs);
    }

    // Method to check if any package of the list b_2.b is installed
    public final boolean b() {
        List<String> superUserPkgs = new ArrayList<>();
        superUserPkgs.addAll(Arrays.asList(b_2.b));
        return a(superUserPkgs);
    }

    // Method to check whether the given file exists in any of the first 14 directories of b_2.c
    public static boolean a(String su) {
        boolean result = false;
        String[] paths = b_2.c;
        for (int i = 0; i < 14; i++) {
            String pathDir = paths[i];
            new StringBuilder().append(pathDir).append(su);
            File suFileObject = new File(pathDir, su);
            result |= suFileObject.exists(); // If any one of them exist, the result is true
        }
        return result;
    }

    // Method to check if the "ro.debuggable" and "ro.secure" values reflect a debuggable, non-secure build
    public static boolean c() {
        boolean result = false;
        Map<String, String> roDebuggableSecure = new HashMap<String, String>();
        roDebuggableSecure.put("ro.debuggable", "1");
        roDebuggableSecure.put("ro.secure", "0");
        String allProps[] = f();
        for (String line : allProps) {
            for (String key : roDebuggableSecure.keySet()) {
                // getprop lines look like "[ro.secure]: [0]". Either property matching on its own
                // is enough to set the result.
                if (line.contains(key) && line.contains("[" + roDebuggableSecure.get(key) + "]")) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Method to check if any of the first 7 mount points of b_2.d is mounted with the "rw" attribute
    public static boolean d() {
        boolean result = false;
        String allMounts[] = g();
        for (String line : allMounts) {
            // Only lines with at least four space-separated fields are checked: field 1 is the
            // mount point and field 3 the options. b_2.d needs at least seven entries.
            String items[] = line.split(" ");
            if (items.length >= 4) {
                String mountPoint = items[1];
                String mountAttributes = items[3];
                String[] sysMountPoints = b_2.d;
                for (int i = 0; i < 7; i++) {
                    if (mountPoint.equalsIgnoreCase(sysMountPoints[i])) {
                        String attrs[] = mountAttributes.split(",");
                        for (String attr : attrs) {
                            if (attr.equalsIgnoreCase("rw")) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // Detects whether "which su" finds a "su" binary on the PATH
    public static boolean e() {
        boolean result = false;
        Process proc = null;
        try {
            // which prints a path only when su is found. Any failure, including which itself being
            // absent, counts as not found.
            proc = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String output = in.readLine();
            if (output != null) {
                result = true;
            }
        } catch (Throwable e) {
            result = false;
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return result;
    }

    // Method that reads and returns the Android properties
    private static String[] f() {
        String[] properties = new String[0];
        try {
            java.lang.Process process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            // The "\\A" delimiter makes next() return the whole output. Empty output throws
            // NoSuchElementException, and the method then returns an empty array.
            Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            String lines = scanner.next();
            properties = lines.split("\n");
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
        }
        return properties;
    }

    // Method that reads and returns currently mounted volumes
    private static String[] g() {
        String[] mounts = new String[0];
        try {
            java.lang.Process process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
            String lines = scanner.next();
            mounts = lines.split("\n");
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
        }
        return mounts;
    }

    // Method that checks if any of a list of packages is installed on the device
    private boolean a(List<String> packages) {
        PackageManager pm = this.a.getPackageManager();
        boolean found = false;
        for (String packageName : packages) {
            try {
                // NameNotFoundException means the package is absent. The loop still checks every
                // package.
                pm.getPackageInfo(packageName, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Exception thrown, package is not installed into the system
            }
        }
        return found;
    }
}
