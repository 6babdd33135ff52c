/*
 * Mutable holder for one bid: who placed it, their picture, the price and currency, a
 * relative-time text, and the ids of a review and a confirmation owner. Each value is set one at a
 * time through its setter.
 */
package zw.co.loop.onlineauctionzim.model;

public class BiddingModel {
    /**
     * bidderId, reviewId and confirmationOwnerId are Strings, and no constructor fills them, so
     * each stays null until it is set.
     */
    private String bidderId;

    private String bidderName;
    private String proPic;
    private String currency;
    private String timeAgo;
    /**
     * An int, so fractional amounts cannot be stored here, unlike the double prices in FeedModel.
     */
    private int price;
    private String reviewId;
    private String confirmationOwnerId;

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public void setBidderId(String bidderId) {
        this.bidderId = bidderId;
    }

    public void setBidderName(String bidderName) {
        this.bidderName = bidderName;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setProPic(String proPic) {
        this.proPic = proPic;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setConfirmationOwnerId(String confirmationOwnerId) {
        this.confirmationOwnerId = confirmationOwnerId;
    }

    public String getReviewId() {
        return reviewId;
    }

    public String getConfirmationOwnerId() {
        return confirmationOwnerId;
    }

    public String getBidderName() {
        return bidderName;
    }

    public String getBidderId() {
        return bidderId;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public int getPrice() {
        return price;
    }

    public String getProPic() {
        return proPic;
    }

    public String getCurrency() {
        return currency;
    }
}
