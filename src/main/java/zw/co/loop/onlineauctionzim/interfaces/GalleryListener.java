/*
 * Reports a click on a gallery item along with its model.
 */
package zw.co.loop.onlineauctionzim.interfaces;

import zw.co.loop.onlineauctionzim.model.GalleryModel;

public interface GalleryListener {
    void onClick(GalleryModel galleryModel);
}
