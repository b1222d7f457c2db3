/*
 * Shows a list of BingItem rows, each either a hyperlink or a file attachment, and turns taps on
 * them into BingMediaListener calls. onBindViewHolder sets the title that both kinds share, then
 * hands off to bindHyperlink or bindAttachment to fill the cover, content text and status views.
 * The click handler made for each row in onCreateViewHolder sends a hyperlink tap to
 * onHyperlinkClick. An attachment tap goes to onAttachmentOpen when the attachment is downloaded,
 * and to onAttachmentDownload otherwise. The isHideStatus flag, fixed at construction, hides the
 * download status area on every attachment row.
 */
package com.selnotro.atwork.modules.bing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.bing.listener.BingMediaListener;
import com.selnotro.atwork.modules.file.util.FileIconHelper;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.FileSizeUtil;

import java.util.List;

public class BingMediaAdapter extends RecyclerView.Adapter {

    public Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Stays null until setMediaListener is called, and the click handler uses it without a null
     * check.
     */
    private BingMediaListener mediaListener;
    /**
     * Kept as the reference the constructor received. Binding and clicks both index it by adapter
     * position, so it must stay in step with what the RecyclerView has been told.
     */
    private List<BingItem> items;

    /**
     * When true, attachment rows keep their progress bar, percentage and status text gone,
     * whatever their download state.
     */
    private boolean isHideStatus = false;

    public BingMediaAdapter(Context context, List<BingItem> items, boolean isHideStatus) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.items = items;
        this.isHideStatus = isHideStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_detail_bing_media_attach, parent, false);
        BingMediaViewHolder holder = new BingMediaViewHolder(itemView);
        // The position is read at click time, so a recycled row acts on its current item; a tap
        // while the list waits for its next layout has no position and is dropped. The media
        // listener must be set before the first tap.
        itemView.setOnClickListener(view -> {
            if (RecyclerView.NO_POSITION == holder.getAdapterPosition()) {
                return;
            }
            BingItem item = items.get(holder.getAdapterPosition());
            if (item instanceof BingHyperlink) {
                BingHyperlink hyperlink = (BingHyperlink) item;
                mediaListener.onHyperlinkClick(hyperlink);
            } else if (item instanceof BingAttachment) {
                BingAttachment attachment = (BingAttachment) item;
                if (attachment.isDownloaded()) {
                    mediaListener.onAttachmentOpen(attachment);
                } else {
                    mediaListener.onAttachmentDownload(attachment);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BingMediaViewHolder bingHolder = (BingMediaViewHolder) holder;
        // An item that is neither a hyperlink nor an attachment gets only its title set. Its other
        // views keep whatever the last item bound to this recycled holder left there.
        BingItem item = items.get(position);
        bingHolder.mTvTitle.setText(item.getTitle());
        if (item instanceof BingHyperlink) {
            bindHyperlink(bingHolder, (BingHyperlink) item);
        } else if (item instanceof BingAttachment) {
            bindAttachment(bingHolder, (BingAttachment) item);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The status shown comes from downloadStatus, while the click handler decides between opening
     * and downloading with isDownloaded(). For a status outside the four FileStatus values
     * checked, the status views are left as the recycled row had them. Example: DOWNLOADING with
     * progress 42 shows the bar at 42, the text "42%" and the downloading label.
     */
    private void bindAttachment(BingMediaViewHolder holder, BingAttachment attachment) {
        holder.coverView.setImageResource(FileIconHelper.getFileIcon(attachment.getFileType()));
        holder.contentView.setText(FileSizeUtil.formatFileSize(attachment.size));

        if (isHideStatus) {
            setProgressVisibility(holder, View.GONE);
        } else if (FileStatus.DOWNLOADED == attachment.downloadStatus) {
            showStatusText(holder);
            holder.statusView.setText(R.string.file_transfer_status_downloaded);

        } else if (FileStatus.NOT_DOWNLOAD == attachment.downloadStatus) {
            showStatusText(holder);
            holder.statusView.setText(R.string.file_transfer_status_not_download);

        } else if (FileStatus.DOWNLOAD_FAIL == attachment.downloadStatus) {
            showStatusText(holder);
            holder.statusView.setText(R.string.file_transfer_status_download_fail);

        } else if (FileStatus.DOWNLOADING == attachment.downloadStatus) {
            // This brings back the status text as well as the bar and percentage, because
            // setProgressVisibility applies one visibility to all three views.
            setProgressVisibility(holder, View.VISIBLE);
            holder.progressBar.setProgress(attachment.getProgress());
            holder.progressText.setText(attachment.getProgress() + "%");
            holder.statusView.setText(R.string.file_transfer_status_downloading);
        }

    }

    /**
     * The three progress and status views are hidden here because the recycled holder may have
     * shown them for an attachment before.
     */
    private void bindHyperlink(BingMediaViewHolder holder, BingHyperlink hyperlink) {
        ImageLoader.displayImage(hyperlink.mCoverUrl, holder.coverView, ImageLoader.getOptions(R.mipmap.icon_copy_chat));
        holder.contentView.setText(hyperlink.getContent());
        setProgressVisibility(holder, View.GONE);
    }

    private void setProgressVisibility(BingMediaViewHolder holder, int visibility) {
        holder.progressBar.setVisibility(visibility);
        holder.progressText.setVisibility(visibility);
        holder.statusView.setVisibility(visibility);
    }

    /**
     * Shows only the status label. Used for the finished, not-downloaded and failed states, where
     * there is no progress to draw.
     */
    private void showStatusText(BingMediaViewHolder holder) {
        holder.progressBar.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.VISIBLE);
    }

    public void setMediaListener(BingMediaListener listener) {
        this.mediaListener = listener;
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their values.
     */
    private static class BingMediaViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView mTvTitle;
        public TextView contentView;
        public ProgressBar progressBar;
        public TextView statusView;
        public TextView progressText;

        public BingMediaViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            progressBar = itemView.findViewById(R.id.pb_progress);
            statusView = itemView.findViewById(R.id.tv_download_status);
            progressText = itemView.findViewById(R.id.tv_progress);
        }
    }

}
