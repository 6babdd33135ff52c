/*
 * Click callback overloaded for plain and dialog category models, so an implementer must handle
 * both.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import zw.co.loop.onlineauctionzim.model.CategoryModel;
import zw.co.loop.onlineauctionzim.model.dialog.DialogCategoryModel;

public interface CategoryListener {
    void onContainerClicked(CategoryModel categoryModel);
    void onContainerClicked(DialogCategoryModel categoryModel);
}
