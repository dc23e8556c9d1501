package es.lornelio.security.utils;

import es.lornelio.security.model.iso.ISO5055Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ParamUtils class is a helper class for tasks or functions related to SonarQube params
 */
public class ParamUtils {

    private static MessageUtils messageUtilsInstance;

    private ParamUtils() {
    }

    /**
     * Transforms a comma separated String to a List
     *
     * @param commaSeparatedString String to be transformed
     * @return String List
     */
    public static List<String> getListFromCommaSeparatedString(String commaSeparatedString) {

        List<String> resultList = new ArrayList<String>();

        if (hasValue(commaSeparatedString)) {
            // Items are not trimmed, and trailing empty items are dropped: "a, b," gives ["a", "
            // b"], while "a,,b" keeps the empty middle item.
            Collections.addAll(resultList, commaSeparatedString.split(","));
        }

        return resultList;
    }


    /**
     * Check if object has value
     *
     * @param value Object to be checked
     * @return True when has value, else false
     */
    public static boolean hasValue(Object value) {
        // Any object whose toString() is empty counts as having no value.
        return (value != null && !value.toString().isEmpty());
    }


    /**
     * Check if list has value
     *
     * @param value List to be checked
     * @return True when has value, else false
     */
    public static boolean listHasValue(List<?> value) {
        return (value != null && !value.isEmpty());
    }

    /**
     * Returns an instance of MessageUtils, created with the locale of the first call
     *
     * @return MessageUtils instance
     */
    public static MessageUtils getMessageUtilsInstance(Locale userLocale) {
        // Only the first call's locale is used; later calls get the cached instance whatever
        // locale they pass.
        if (messageUtilsInstance == null) {
            messageUtilsInstance = new MessageUtils(userLocale);
        }
        return messageUtilsInstance;
    }

    /**
     * Removes duplicate keys between mapToClean and mapToCheck. All keys from mapToClean
     * that are present in mapToCheck will be removed
     *
     * @param mapToClean Map to be cleansed
     * @param mapToCheck Map that will determine the keys that should be removed
     * @return The mapToClean without keys that are present in mapToCheck
     */
    public static Map<String, ISO5055Issue> removeDuplicateKeys(Map<String, ISO5055Issue> mapToClean, Map<String, ISO5055Issue> mapToCheck) {

        // Iterates over a copy of the keys, because removing from mapToClean while walking its own
        // key set would throw ConcurrentModificationException. mapToClean itself is changed and
        // returned.
        for (String key : new HashSet<>(mapToClean.keySet())) {
            if (mapToCheck.containsKey(key)) {
                mapToClean.remove(key);
            }
        }

        return mapToClean;
    }

}
