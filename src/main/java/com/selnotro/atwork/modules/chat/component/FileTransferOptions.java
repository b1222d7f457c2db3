package com.selnotro.atwork.modules.chat.component;

/**
 * How a file is sent; there is only the default way.
 */
public class FileTransferOptions {

    /**
     * The one shared instance; it holds no state.
     */
    public static final FileTransferOptions DEFAULT = new FileTransferOptions();
}
