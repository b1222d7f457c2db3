/*
 * Lets a host receive the album list once loaded and be told which album position was chosen; the
 * image select fragment delivers the albums.
 */
package com.selnotro.atwork.modules.image.callback;

import com.selnotro.atwork.infrastructure.model.file.ImageBucket;

import java.util.List;

public interface AlbumCallback {

    void onAlbumsLoaded(List<ImageBucket> albums);

    void onAlbumSelected(int position);
}
