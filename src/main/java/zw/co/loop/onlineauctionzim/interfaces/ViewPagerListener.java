/*
 * Asks the implementer to navigate to the given index.
 */
package zw.co.loop.onlineauctionzim.interfaces;

public interface ViewPagerListener {
    void onNavigateTo(int index);
}
