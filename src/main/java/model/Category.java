package model;

import java.util.List;
import java.util.Map;

/**
 * The new-user preference data from the server: the book types to choose from (types, extra
 * types, the ones already chosen: id -> name), the recommended books with how many may be picked,
 * whether the gift was already claimed, and the extra offer items.
 */
public class Category {
    public Map<String, String> types;
    public Map<String, String> extraTypes;
    public Map<String, String> selectedTypes;
    public List<BookItem2> books;
    public int maxSelectCount;
    public boolean claimed;
    public boolean vipSelected;
    public List<Map<String, String>> items;
}
