package id.mimelio.sshtunnelmaker;

/**
 * Constants shared by the app's classes.
 */
public interface SSHTMConstants {
}
