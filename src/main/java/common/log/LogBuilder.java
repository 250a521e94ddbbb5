package common.log;

/** Builds the texts of log lines and error reports */
public final class LogBuilder {
    private LogBuilder() {}

    /** A builder that starts with the given text */
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /** The two texts joined */
    public static String append(String text, String more) {
        // No separator or line break is put between the two texts.
        return text + more;
    }
}
