package es.lornelio.security.utils;

/**
 * A work duration in minutes, written and read as "1d 2h 10min" with a given number of hours in
 * a day. Hands on to the plugin API's Duration.
 */
public class Duration {

    private final org.sonar.api.utils.Duration duration;

    private Duration(org.sonar.api.utils.Duration duration) {
        this.duration = duration;
    }

    public static Duration create(long minutes) {
        return new Duration(org.sonar.api.utils.Duration.create(minutes));
    }

    /**
     * hoursInDay sets how many hours "1d" stands for, so text must be read with the same value it
     * was written with.
     */
    public static Duration decode(String text, int hoursInDay) {
        return new Duration(org.sonar.api.utils.Duration.decode(text, hoursInDay));
    }

    /**
     * With 8 hours in a day, 600 minutes encodes as "1d 2h".
     */
    public String encode(int hoursInDay) {
        return duration.encode(hoursInDay);
    }

    public long toMinutes() {
        return duration.toMinutes();
    }

    public Duration add(Duration other) {
        // Returns a new Duration and leaves this and other as they were.
        return new Duration(duration.add(other.duration));
    }
}
