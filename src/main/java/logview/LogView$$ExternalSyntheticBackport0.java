package logview;

/**
 * An empty final class with no members.
 */
public final class LogView$$ExternalSyntheticBackport0 {
}
