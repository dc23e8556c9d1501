/*
 * Looks up localized texts from the sonarqube-security-iso-5055 resource bundle, optionally
 * filling placeholders with MessageFormat. A null locale becomes English, either in the setter or
 * on the first lookup. A missing key is logged and replaced by a marker text naming the key, not
 * thrown.
 */
package es.lornelio.security.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageUtils.class);

    /**
     * The actual Language.
     */
    private Locale userLocale;

    /**
     * Leaves the locale null, so getUserLocale returns null until the first lookup sets English.
     */
    public MessageUtils() {
    }

    public MessageUtils(Locale userLocale) {
        setUserLocale(userLocale);
    }

    public void setUserLocale(Locale userLocale) {
        if (userLocale == null) {
            this.userLocale = Locale.ENGLISH;
        } else {
            this.userLocale = userLocale;
        }
    }

    public Locale getUserLocale() {
        return userLocale;
    }

    /**
     * Gets the ResourceBundle for the user selected Locale.
     *
     * @return the ResourceBundle of the language.
     */
    private ResourceBundle getISO5055ResourceBundle() {
        if (userLocale == null) {
            userLocale = Locale.ENGLISH;
        }
        // Fetched on every call rather than stored, so a locale change takes effect on the next
        // lookup.
        return ResourceBundle.getBundle("sonarqube-security-iso-5055", userLocale);
    }

    /**
     * Auxiliary method to obtain the requested value in the current ResourceBundle.
     */
    public String getISO5055Text(String key) {
        try {
            return this.getISO5055ResourceBundle().getString(key);
        } catch (MissingResourceException e) {
            LOGGER.error("Error getting text with key ({}), error: {}", key, e.getMessage());
            // The debug line adds the stack trace, which the error line leaves out.
            LOGGER.debug("Error getting text with key ({})", key, e);

            return "Key not found.. (" + key + ")";
        }
    }

    /**
     * Auxiliary method to obtain the requested value in the current ResourceBundle.
     */
    public String getISO5055Text(String key, Object... params) {
        try {
            // Placeholders {0}, {1} and so on are filled in order: "Found {0} issues" with 3 gives
            // "Found 3 issues". Only a missing key is caught here.
            return MessageFormat.format(this.getISO5055ResourceBundle().getString(key), params);
        } catch (MissingResourceException e) {
            LOGGER.error("Error getting text with key ({}), error: {}", key, e.getMessage());
            LOGGER.debug("Error getting text with key ({})", key, e);

            return "Key not found.. (" + key + ")";
        }
    }
}
