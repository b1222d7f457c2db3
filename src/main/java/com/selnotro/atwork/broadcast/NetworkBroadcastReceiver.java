package com.selnotro.atwork.broadcast;

/**
 * The network's coming and going, as the pages are told of it.
 */
public class NetworkBroadcastReceiver {

    public interface NetworkListener {
        void onNetworkChanged(NetworkEvent event);
    }

    /**
     * The state is fixed when the event is made.
     */
    public static class NetworkEvent {

        private final boolean mHasNetwork;

        public NetworkEvent(boolean hasNetwork) {
            mHasNetwork = hasNetwork;
        }

        public boolean hasNetwork() {
            return mHasNetwork;
        }
    }
}
