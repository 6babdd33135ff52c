/*
 * Reports a click on a profile row along with its title-and-description model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import zw.co.loop.onlineauctionzim.model.ProfileModel;

public interface ProfileClickListener {
    void onRowClicked(ProfileModel profileModel);
}
