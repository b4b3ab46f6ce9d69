package bookapi;

/**
 * The reading corner's state kept by the presenter.
 */
public class ReaderCornerModel {
}
