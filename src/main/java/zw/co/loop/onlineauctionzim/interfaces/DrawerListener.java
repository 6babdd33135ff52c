/*
 * Lets a caller hand its Toolbar to the implementer.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import androidx.appcompat.widget.Toolbar;

public interface DrawerListener {

    void setToolbar(Toolbar toolbar);
}
