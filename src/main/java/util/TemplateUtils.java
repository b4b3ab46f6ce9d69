package util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Text templates whose placeholders are names between two delimiters, as in $$name$$.
 */
public class TemplateUtils {
    private static final String DELIMITER = "$$";

    /** The placeholder names in template, in order of first use. */
    public static Set<String> parseKeys(String template, String delimiter) {
        Set<String> keys = new LinkedHashSet<>();
        int from = 0;
        while (template != null) {
            int start = template.indexOf(delimiter, from);
            int end = start < 0 ? -1 : template.indexOf(delimiter, start + delimiter.length());
            if (end < 0) {
                break;
            }
            keys.add(template.substring(start + delimiter.length(), end));
            from = end + delimiter.length();
        }
        return keys;
    }

    /** template with each $$key$$ of keys replaced by its value ("" when it has none). */
    public static String fillTemplate(String template, Map<String, String> values, Set<String> keys) {
        String out = template;
        for (String key : keys) {
            String value = values.get(key);
            out = out.replace(DELIMITER + key + DELIMITER, value == null ? "" : value);
        }
        return out;
    }

    public static String render(String template, Map<String, String> values) {
        return template == null ? null : fillTemplate(template, values, parseKeys(template, DELIMITER));
    }
}
