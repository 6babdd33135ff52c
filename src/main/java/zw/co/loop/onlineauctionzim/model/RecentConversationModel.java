/*
 * Mutable holder for one recent conversation: listing title, image, time text, the asking and
 * message texts, and the bid id. All of them are strings set through setters.
 */
package zw.co.loop.onlineauctionzim.model;

public class RecentConversationModel {
    private String bidTitle;
    private String imageURL;
    /**
     * Read and written through setTimeAgo and getTimeAgo, not through accessors named after this
     * field.
     */
    private String timestamp;
    private String asking;
    private String message;
    /**
     * A String here, while the other models keep bidId as an int, so it needs parsing to match
     * them.
     */
    private String bidId;

    public void setAsking(String asking) {
        this.asking = asking;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimeAgo(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setBidTitle(String bidTitle) {
        this.bidTitle = bidTitle;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public String getAsking() {
        return asking;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeAgo() {
        return timestamp;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getBidTitle() {
        return bidTitle;
    }

    public String getBidId() {
        return bidId;
    }
}
