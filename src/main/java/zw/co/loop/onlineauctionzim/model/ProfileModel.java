/*
 * Immutable title-and-description pair for one profile row, set once in the constructor and read
 * through two getters.
 */
package zw.co.loop.onlineauctionzim.model;

public class ProfileModel {

    private String itemTitle;
    private String itemDescription;

    public ProfileModel(String itemTitle, String itemDescription) {
        this.itemTitle = itemTitle;
        this.itemDescription = itemDescription;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getItemTitle() {
        return itemTitle;
    }
}
