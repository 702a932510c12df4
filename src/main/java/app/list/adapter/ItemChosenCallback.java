/*
 * Receives the formatted title and path when a row opens a sub list.
 */
package app.list.adapter;

public interface ItemChosenCallback {
    public void onItemChosen(String title, String path);
}
