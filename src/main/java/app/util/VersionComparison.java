package app.util;

/** Defines whether this is a new app version, the same or one from an older app version */
public enum VersionComparison {
    /**
     * Each constant states the running app version relative to the compared one.
     */
    AppVersionNewer,
    VersionEqual,
    AppVersionOlder,
}
