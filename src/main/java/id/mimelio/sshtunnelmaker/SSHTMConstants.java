package id.mimelio.sshtunnelmaker;

/**
 * The constants interface that Crypton and the older classes implement; it holds none yet.
 */
public interface SSHTMConstants {
}
