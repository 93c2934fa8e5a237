/*
 * Receives text for the user; SharingViewModel reports its outcomes through it.
 */
package app.ui.myconfs.list.sharing;

public interface MessageSink {

    void showMessage(String message);
}
