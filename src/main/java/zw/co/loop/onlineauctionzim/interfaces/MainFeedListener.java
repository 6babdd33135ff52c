/*
 * Feed row callbacks for image, bid, long-press and more clicks; three of them also pass the
 * clicked view.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import android.view.View;

import zw.co.loop.onlineauctionzim.model.FeedModel;

public interface MainFeedListener {
    void onImageClicked(View view, FeedModel feedModel);
    void onBidRowClicked(FeedModel feedModel);
    void onRowLongClicked(View view, FeedModel feedModel);
    void onMoreClicked(View view, FeedModel feedModel);
}
