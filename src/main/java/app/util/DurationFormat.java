/*
 * Turns playback times in milliseconds into display text and percentages. getPercentOfDuration and
 * getPercentOfMillis both cut their inputs to whole seconds first, so parts of a second never
 * affect their results.
 */
package app.util;

public class DurationFormat {


    /**
     * Splits the input into hours, minutes and seconds. Only seconds get a leading zero, and hours
     * appear only when non-zero, so 125,000 ms gives "2:05".
     */
    public static String formatDuration(long duration) {
        long hours = duration / 3600000L;
        long remain = duration % 3600000L;
        long minutes = remain / 60000L;
        remain = remain % 60000L;
        long seconds = remain / 1000L;
        String strMinutes = "" + minutes;
        String strSecs = "" + seconds;
        if (seconds < 10) {
            strSecs = "0" + seconds;
        }
        String schedule = "";
        if (hours > 0) {
            schedule += hours + ":";
        }

        schedule += strMinutes + ":" + strSecs;
        return schedule;
    }

    public static int getPercentOfDuration(long currentPosition, long duration) {
        Double percentage = 0.0;

        int mCurrentPosition = (int) (currentPosition / 1000);
        int mDuration = (int) (duration / 1000);

        percentage = (((double) mCurrentPosition) / mDuration) * 100;
        return percentage.intValue();
    }

    /**
     * Example: 50 and 125,500 ms gives 125 s, half of that is 62.5, truncated to 62, returning
     * 62,000.
     */
    public static int getPercentOfMillis(int percent, int millis) {
        int duration = millis / 1000;
        double percentage = (((double) percent) / 100) * duration;
        return ((int) percentage) * 1000;
    }
}
