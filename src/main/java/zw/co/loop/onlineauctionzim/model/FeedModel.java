/*
 * Holds one auction listing for the feed and keeps its countdown current without any ticking
 * timer. The deadline is the time remaining in milliseconds when it was set, stored together with
 * the clock reading taken at that moment. getTimeLeft subtracts the time that has passed since
 * then, so each later call sees a smaller value. With the no-argument constructor, setDeadline
 * must be called before getTimeLeft, because deadlineSetAt starts at zero.
 */
package zw.co.loop.onlineauctionzim.model;

import android.os.SystemClock;

public class FeedModel {
    private String title;
    private double startPrice;
    private long deadline;
    /**
     * When deadline was set (SystemClock.elapsedRealtime), so getTimeLeft can count on from it.
     */
    private long deadlineSetAt;
    private int sellerId;
    private String tags;
    private String location;
    private String currency;
    private int bidId;
    /**
     * Both the constructor and setCurrentPrice take an int, so this double always has a zero
     * fraction.
     */
    private double currentPrice;
    private String imageUrl;
    private String allImages;
    private String collectionPoint;
    private String paymentMethod;
    private String sellerPhoneNumber;
    private String sellerName;
    /**
     * Stored and returned exactly as given; unlike deadline it is not tied to the clock, so it
     * does not shrink over time.
     */
    private long countDown;
    private String productState;
    private String moreDetails;
    private String watchers;
    /**
     * Set by callers and defaults to 0; the class gives it no meaning of its own.
     */
    private int color;


    /**
     * The full constructor leaves countDown, seller name and phone, collection point, payment
     * method, product state, details, watchers and color at their defaults. currentPrice
     * arrives as an int and is widened into the double field, e.g. 150 becomes 150.0.
     */
    public FeedModel(int bidId, String title, String currency, double startPrice,int currentPrice, long deadline, int sellerId, String tags, String location, String imageUrl, String allImages) {
        this.bidId = bidId;
        this.title = title;
        this.currency = currency;
        this.startPrice = startPrice;
        this.currentPrice = currentPrice;
        this.deadline = deadline;
        // Taking the reading here makes the countdown start at construction, so getTimeLeft is
        // correct straight away for fully built objects.
        this.deadlineSetAt = SystemClock.elapsedRealtime();
        this.sellerId = sellerId;
        this.tags = tags;
        this.location = location;
        this.imageUrl = imageUrl;
        this.allImages = allImages;
    }

    public FeedModel() {}

    public int getBidId() {
        return bidId;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public String getTitle() {
        return title;
    }

    public String getCurrency() {
        return currency;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public long getDeadline() {
        return deadline;
    }

    /**
     * The deadline less the time since it was set: what is left now, however often a row is bound.
     */
    public long getTimeLeft() {
        // For example, a deadline of 60000 set at elapsed time 1000000 gives 45000 at 1015000.
        // Past 1060000 the result turns negative, because nothing clamps it, so callers must
        // handle values below zero.
        return deadline - (SystemClock.elapsedRealtime() - deadlineSetAt);
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getTags() {
        return tags;
    }

    public String getLocation() {
        return location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductState() {
        return productState;
    }

    public String getMoreDetails() {
        return moreDetails;
    }

    public String getAllImages() {
        return allImages;
    }

    public String getCollectionPoint() {
        return collectionPoint;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getSellerPhoneNumber() {
        return sellerPhoneNumber;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getWatchers() {
        return watchers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartPrice(double startPrice) {
        this.startPrice = startPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Takes an int, so a price such as 12.5 cannot be set here, even though the field and the
     * getter are doubles.
     */
    public void setCurrentPrice(int currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
        // Resetting the reading makes each new deadline count down from the moment it is set, not
        // from construction; a refresh that sets 30000 reads 30000 straight away.
        this.deadlineSetAt = SystemClock.elapsedRealtime();
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setAllImages(String allImages) {
        this.allImages = allImages;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCollectionPoint(String collectionPoint) {
        this.collectionPoint = collectionPoint;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSellerPhoneNumber(String sellerPhoneNumber) {
        this.sellerPhoneNumber = sellerPhoneNumber;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public long getCountDown() {
        return countDown;
    }

    public void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public void setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
    }

    public void setWatchers(String watchers) {
        this.watchers = watchers;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
