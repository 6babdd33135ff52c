/*
 * Separate callbacks for a conversation's container and for its image, each passing that
 * conversation's model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import zw.co.loop.onlineauctionzim.model.RecentConversationModel;

public interface RecentConversationClickListener {
    void onContainerClick(RecentConversationModel recentConversationModel);
    void onImageClicked(RecentConversationModel recentConversationModel);
}
