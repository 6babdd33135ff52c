/*
 * Callbacks for bid rows: a click passes a list of integers and a long click passes the model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import java.util.List;

import zw.co.loop.onlineauctionzim.model.BiddingModel;

public interface BiddingListener {
    void onContainerClicked(List<Integer> clickedList);
    void onContainerLongClicked(BiddingModel biddingModel);
}
