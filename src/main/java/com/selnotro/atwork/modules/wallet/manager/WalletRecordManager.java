package com.selnotro.atwork.modules.wallet.manager;

import com.foreverht.db.service.repository.WalletRecordRepository;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;

import java.util.List;

/**
 * The wallet's records of the transfers sent in chats.
 */
public class WalletRecordManager {

    /**
     * The transfers carried by these messages were delivered.
     */
    public static void updateRecords(List<String> deliveryIds) {
        // Each id is saved as Sended, one at a time. An empty list changes nothing, and a null
        // list throws.
        for (String deliveryId : deliveryIds) {
            WalletRecordRepository.getInstance().saveStatus(deliveryId, ChatStatus.Sended.name());
        }
    }
}
