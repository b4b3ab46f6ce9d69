package app.download.fee;

/** Fetches a chapter fee page or order (the server's text is the result). */
public class FeePageTask extends ChapterTask {
    private final String mUrl;

    public FeePageTask(String url) {
        mUrl = url;
    }

    @Override
    String getUrl() {
        return mUrl;
    }
}
