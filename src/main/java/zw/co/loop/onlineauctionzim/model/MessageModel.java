/*
 * Mutable holder for one message: text fields for the sender, heading, body, extras, time text and
 * picture, plus numeric ids, read and status values, and a seller flag. The six-string constructor
 * fills only the text fields; the ids, the flag and the two counters stay zero or false until
 * their setters run.
 */
package zw.co.loop.onlineauctionzim.model;

public class MessageModel {
    /**
     * The constructor takes sender first, before heading and message, which is not the order of
     * this field list.
     */
    private String heading, message,sender, extras, timespan, propic;
    private int id;
    private int bidId;
    private boolean isSeller;
    private int msgId;
    /**
     * msgRead and msgStatus are ints rather than booleans, so their meaning depends on the values
     * callers store.
     */
    private int msgRead;
    private int msgStatus;
    public MessageModel(String sender, String heading, String message, String extras, String timespan, String propic) {
        this.sender = sender;
        this.heading = heading;
        this.message = message;
        this.extras = extras;
        this.timespan = timespan;
        this.propic = propic;
    }

    public MessageModel() {}

    public int getId() {
        return id;
    }

    public int getBidId() {
        return bidId;
    }

    public String getHeading() {
        return heading;
    }
    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getTimespan() {
        return timespan;
    }

    public String getExtras() {
        return extras;
    }

    public String getPropic() {
        return propic;
    }

    public boolean isSeller() {
        return isSeller;
    }

    public int getMsgRead() {
        return msgRead;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBidId(int bidId) {
        this.bidId = bidId;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPropic(String propic) {
        this.propic = propic;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTimespan(String timespan) {
        this.timespan = timespan;
    }

    public void setIsSeller(boolean isSeller) {
        this.isSeller = isSeller;
    }

    public void setMsgRead(int msgRead) {
        this.msgRead = msgRead;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }
}
