/*
 * Reports a click on a message container along with its model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import zw.co.loop.onlineauctionzim.model.MessageModel;

public interface MessageListener {
    void onContainerClicked(MessageModel messageModel);
}
