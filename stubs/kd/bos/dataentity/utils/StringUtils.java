// Stand-in for the platform's StringUtils of the data layer: the checks the files call, with Object overloads.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static boolean isNumeric(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(Character::isDigit);
    }

    public static boolean isJavaIdentifier(String value) {
        if (isEmpty(value) || !Character.isJavaIdentifierStart(value.charAt(0))) {
            return false;
        }
        return value.chars().allMatch(Character::isJavaIdentifierPart);
    }

    public static String substringAfter(String text, String separator) {
        if (isEmpty(text) || separator == null) {
            return text;
        }
        int i = text.indexOf(separator);
        return i < 0 ? "" : text.substring(i + separator.length());
    }

    public static String upperCase(String value) {
        return value == null ? null : value.toUpperCase();
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
