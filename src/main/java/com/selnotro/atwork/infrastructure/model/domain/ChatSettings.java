package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class ChatSettings implements Parcelable {

    @SerializedName("max_undo_time")
    private long maxUndoTime;

    @SerializedName("connection_mode")
    private ConnectionMode connectionMode;

    @SerializedName("connection_nonsupport_prompt")
    private String connectionNonsupportPrompt;

    public ChatSettings(long maxUndoTime, ConnectionMode connectionMode, String connectionNonsupportPrompt) {
        super();
        this.maxUndoTime = maxUndoTime;
        this.connectionMode = connectionMode;
        this.connectionNonsupportPrompt = connectionNonsupportPrompt;
    }

    public long getMaxUndoTime() {
        return maxUndoTime;
    }

    public ChatSettings() {
        // Defaults are maxUndoTime -1, ConnectionMode.UN_LIMIT and no prompt text.
        this(-1, ConnectionMode.UN_LIMIT, null);
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public String getConnectionNonsupportPrompt() {
        return connectionNonsupportPrompt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(maxUndoTime);
        // The mode is written by its enum name and restored with Enum.valueOf; a null mode (none or
        // an unknown one in the server's JSON) is written as null and read back as null. Renaming
        // a constant makes parcels written under the old name fail to read.
        out.writeString(null == connectionMode ? null : connectionMode.name());
        out.writeString(connectionNonsupportPrompt);
    }

    public static final Creator<ChatSettings> CREATOR = new ChatSettingsCreator();

    public static final class ChatSettingsCreator implements Creator<ChatSettings> {

        @Override
        public ChatSettings createFromParcel(Parcel in) {
            // The reads follow the write order: long, mode name, prompt.
            long maxUndoTime = in.readLong();
            String mode = in.readString();
            return new ChatSettings(maxUndoTime, null == mode ? null : Enum.valueOf(ConnectionMode.class, mode), in.readString());
        }

        @Override
        public ChatSettings[] newArray(int size) {
            return new ChatSettings[size];
        }
    }
}
