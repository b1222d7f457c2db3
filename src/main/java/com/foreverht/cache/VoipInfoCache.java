/*
 * Shares one map from VoipInfo id to VoipInfo across the process. putVoipInfo stores or replaces
 * by mId, and getVoipInfo reads it back.
 */
package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.model.voip.VoipInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VoIP infos read in this run, by id.
 */
public class VoipInfoCache {

    private static final VoipInfoCache sInstance = new VoipInfoCache();

    private final Map<String, VoipInfo> mVoipInfos = new ConcurrentHashMap<>();

    public static VoipInfoCache getInstance() {
        return sInstance;
    }

    public VoipInfo getVoipInfo(String id) {
        // A null id gives null without a map lookup.
        return null == id ? null : mVoipInfos.get(id);
    }

    public void putVoipInfo(VoipInfo voipInfo) {
        mVoipInfos.put(voipInfo.mId, voipInfo);
    }
}
