package com.startapp.a.b;

/**
 * The lists a_2's root checks look through: widely published signs of a rooted device.
 */
final class b_2 {

    /**
     * Holds static lists only, so no instance is made. c holds 14 directories and d holds 7 mount
     * points, the counts the field comments give.
     */
    private b_2() {
    }

    /** Root manager apps. */
    static final String[] a = {"com.noshufou.android.su", "com.noshufou.android.su.elite",
            "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root",
            "com.smedialink.oneclickroot", "com.zhiqupk.root.global", "com.alephzain.framaroot"};

    /** Superuser and root-cloaking apps. */
    static final String[] b = {"com.devadvance.rootcloak", "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer", "com.saurik.substrate",
            "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot"};

    /** Directories where an su binary is looked for (a_2 reads the first 14). */
    static final String[] c = {"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/",
            "/su/bin/", "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/",
            "/system/sd/xbin/", "/system/usr/we-need-root/", "/system/xbin/", "/cache/", "/data/",
            "/dev/"};

    /** Mount points that should never be read-write (a_2 reads the first 7). */
    static final String[] d = {"/system", "/system/bin", "/system/sbin", "/system/xbin",
            "/vendor/bin", "/sbin", "/etc"};
}
