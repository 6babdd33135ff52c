/*
 * Mutable holder for one listing as a gallery shows it: title, currency, start price, city, tags,
 * details, collection point, product state, payment method, one image url, and the bid and seller
 * ids. Nothing is computed; each field starts null or zero and changes only through its setter.
 */
package zw.co.loop.onlineauctionzim.model;

public class GalleryModel {
    private String bidTitle;
    private String bidCurrency;
    /**
     * A plain long copied in by the caller; unlike FeedModel's deadline it has no clock reading,
     * so it keeps the value it was given and does not shrink on its own.
     */
    private long bidCountDown;
    private double bidStartPrice;
    private String bidCity;
    private String bidTags;
    private String moreDetails;
    private String collectionPoint;
    private String url;
    /**
     * sellerId and bidId are ints, as in FeedModel, so they can be passed between the two models
     * without conversion.
     */
    private int sellerId;
    private String productState;
    private String paymentMethod;
    private int bidId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public String getProductState() {
        return productState;
    }

    public void setMoreDetails(String moreDetails) {
        this.moreDetails = moreDetails;
    }

    public int getBidId() {
        return bidId;
    }

    public String getBidCity() {
        return bidCity;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public String getBidCurrency() {
        return bidCurrency;
    }

    public String getCollectionPoint() {
        return collectionPoint;
    }

    public long getBidCountDown() {
        return bidCountDown;
    }

    public double getBidStartPrice() {
        return bidStartPrice;
    }

    public String getBidTags() {
        return bidTags;
    }

    public String getMoreDetails() {
        return moreDetails;
    }

    public String getBidTitle() {
        return bidTitle;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setBidCity(String bidCity) {
        this.bidCity = bidCity;
    }

    public void setBidCountDown(long bidCountDown) {
        this.bidCountDown = bidCountDown;
    }

    public void setBidCurrency(String bidCurrency) {
        this.bidCurrency = bidCurrency;
    }

    public void setBidStartPrice(double bidStartPrice) {
        this.bidStartPrice = bidStartPrice;
    }

    public void setCollectionPoint(String collectionPoint) {
        this.collectionPoint = collectionPoint;
    }

    public void setBidTags(String bidTags) {
        this.bidTags = bidTags;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setBidTitle(String bidTitle) {
        this.bidTitle = bidTitle;
    }
}
