/*
 * Remembers, for each watermark type and source id, whether a watermark shows. The first
 * isWatermarkEnabled call for a key asks WatermarkDbService, later calls use the map, and
 * setWatermarkEnabled overrides the answer.
 */
package com.foreverht.cache;

import com.foreverht.db.service.repository.WatermarkDbService;
import com.selnotro.atwork.infrastructure.model.Watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether a source shows a watermark; what is not in memory is read from the database.
 */
public class WatermarkCache {

    private static final WatermarkCache sInstance = new WatermarkCache();

    private final Map<String, Boolean> mEnabled = new ConcurrentHashMap<>();

    public static WatermarkCache getInstance() {
        return sInstance;
    }

    public boolean isWatermarkEnabled(Watermark watermark) {
        // The key joins type and source id with a slash, so type T and source s give T/s.
        // setWatermarkEnabled must build the key the same way.
        return mEnabled.computeIfAbsent(watermark.mType + "/" + watermark.mSourceId,
                key -> WatermarkDbService.getInstance().hasWatermark(watermark));
    }

    public void setWatermarkEnabled(Watermark watermark, boolean enabled) {
        mEnabled.put(watermark.mType + "/" + watermark.mSourceId, enabled);
    }
}
