package zw.co.loop.onlineauctionzim.model;

/**
 * One tag shown under a bid.
 */
public class TagModel {
    private String tag;

    public TagModel(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
