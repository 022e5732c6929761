/*
 * Callback reporting which adapter position of a picker row was tapped.
 */
package app.multiselect;

interface PositionListener {
    void onItemClick(int position);
}
