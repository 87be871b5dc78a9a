/*
 * Lets callers ask the implementer to start its no-root help flow.
 */
package flo.rootforluckypatcher.listener;

public interface ShowNoRootDialog {
    void showNoRootDialog();
}
