package analyticsevent;

/** EventUploader writes its log as plain JSON lines. */
public class AnalysisConfig {
    public static final boolean PLAIN_LOG = true;
}
