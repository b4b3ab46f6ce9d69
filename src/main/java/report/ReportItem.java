package report;

/**
 * One reported item: its title, link (may be null), id and type.
 */
public class ReportItem {
    public final String name;
    public final String url;
    public final String id;
    public final String type;

    public ReportItem(String name, String url, String id, String type) {
        this.name = name;
        this.url = url;
        this.id = id;
        this.type = type;
    }
}
