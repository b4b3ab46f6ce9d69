package model;

/**
 * One reading preference a new user can pick (a book type, or "hot books" with id "-1").
 */
public class PreferenceOption {
    public String id;
    public String name;
    public boolean checked;
}
