/*
 * Non-instantiable holder: final, with only a private constructor and no members.
 */
package analytics.internal;

public final class AnalyticsInternal {
    private AnalyticsInternal() {
    }
}
