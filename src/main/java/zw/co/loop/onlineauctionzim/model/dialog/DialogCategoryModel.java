package zw.co.loop.onlineauctionzim.model.dialog;

/**
 * One line of a selection dialog: a category name or a rule.
 */
public class DialogCategoryModel {
    private String categoryName;

    public DialogCategoryModel(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
