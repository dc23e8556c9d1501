package es.lornelio.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats for report figures.
 */
public class FormatUtils {

    private FormatUtils() {
    }

    public static NumberFormat getNumber(Locale locale) {
        // Each call returns its own instance, since a NumberFormat should not be shared between
        // threads.
        return NumberFormat.getNumberInstance(locale);
    }

    /**
     * Formats a fraction as a percentage with up to two decimals: 0.125 gives "12.5%".
     */
    public static NumberFormat getPercentage(Locale locale) {
        NumberFormat percentage = NumberFormat.getPercentInstance(locale);
        // A percent instance shows no decimals by default, so 0.125 would round to a whole
        // percent.
        percentage.setMaximumFractionDigits(2);
        return percentage;
    }

    public static NumberFormat getPercentage() {
        // Uses the JVM default locale, so separators can differ from machine to machine.
        return getPercentage(Locale.getDefault());
    }
}
