/*
 * Plain holder for one listing and its seller, filled through setters and read through getters
 * with no checks, so any field that is never set stays null or zero. Apart from bidId and
 * sellerId, all values, including prices, counts and userId, are kept as strings.
 */
package zw.co.loop.onlineauctionzim.model;

public class AdminModel {
    /**
     * A string, so callers must parse it before using it as a number.
     */
    private String imageCount;
    private String imageURL;
    /**
     * Read and written through getProfileURL and setProfileURL, not through accessors named after
     * this field.
     */
    private String proPicURL;
    private String phoneNo;
    private String userName;
    /**
     * userId is a String while sellerId is an int, so comparing the two needs a conversion.
     */
    private String userId;
    private String moreDetails;
    private String productState;
    private String currency;
    /**
     * Kept as text, so any parsing or formatting of the price is left to callers.
     */
    private String startPrice;
    private String location;
    private String tags;
    private String title;
    private String timeago;
    private int bidId;
    private int sellerId;
    /**
     * Holds whatever preformatted text callers pass in; the class works out no time itself.
     */
    private String timeAgo;

    public int getBidId() {
        return bidId;
    }

    public String getMoreDetails() {
        return moreDetails;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocation() {
        return location;
    }

    public String getProductState() {
        return productState;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public String getTags() {
        return tags;
    }

    public int getSellerId() {
        return sellerId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getImageCount() {
        return imageCount;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserId() {
        return userId;
    }

    public String getProfileURL() {
        return proPicURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public void setProfileURL(String proPicURL) {
        this.proPicURL = proPicURL;
    }
}
