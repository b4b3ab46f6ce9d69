package bookmodel;

/** A page of a book's recommendation package and the positions in the book where it shows. */
public class RecommendFile {
    public String url;
    public int[] positions;
}
