/*
 * Keeps its own copy of the album list and draws each album as an ImageAlbumItem row, reusing a
 * recycled row when the list hands one back.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.ImageBucket;
import com.selnotro.atwork.modules.image.component.ImageAlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The album rows of the image picker.
 */
public class ImageAlbumAdapter extends BaseAdapter {

    private final Context context;
    private List<ImageBucket> albums = new ArrayList<>();

    public ImageAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(List<ImageBucket> albums) {
        // The copy keeps later changes to the caller's list from showing up in the rows without a
        // notifyDataSetChanged call.
        this.albums = new ArrayList<>(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setAlbums replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is dropped and a new row is built.
        ImageAlbumItem row = convertView instanceof ImageAlbumItem ? (ImageAlbumItem) convertView : new ImageAlbumItem(context);
        row.setImageAlbum(albums.get(position));
        return row;
    }
}
