/*
 * Reports a click on a user row, passing both the view and the model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import android.view.View;

import zw.co.loop.onlineauctionzim.model.UsersModel;

public interface UsersAdminListener {
    void onContainerClicked(View view, UsersModel usersModel);
}
