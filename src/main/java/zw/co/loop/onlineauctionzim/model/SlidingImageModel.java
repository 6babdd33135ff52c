/*
 * Holds one image url for a slider and an optional description that neither constructor sets.
 */
package zw.co.loop.onlineauctionzim.model;

public class SlidingImageModel {
    /**
     * The field name is capitalised, so the setter and the url constructor can assign it without
     * "this.", since no parameter shadows it.
     */
    private String ImageUrl;
    private String imageDescription;

    public SlidingImageModel() {
    }

    public SlidingImageModel(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }
}
