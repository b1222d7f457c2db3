/*
 * Singleton that writes friend relationships through RelationshipRepository. Adding can run a
 * follow-up step once the repository call has returned.
 */
package com.selnotro.atwork.biz.manager;

import android.support.annotation.Nullable;

import com.foreverht.db.service.repository.RelationshipRepository;
import com.selnotro.atwork.infrastructure.model.Relationship;

/**
 * Keeps the signed-in user's friend relationships.
 */
public class FriendDataManager {

    private static final FriendDataManager sInstance = new FriendDataManager();

    public static FriendDataManager getInstance() {
        return sInstance;
    }

    /**
     * Saves the relationship, then runs {@code onAdded} when one is given.
     */
    public void addRelationship(Relationship relationship, @Nullable Runnable onAdded) {
        // The relationship is saved first, so onAdded runs after the repository call returns, on
        // the calling thread.
        RelationshipRepository.getInstance().addRelationship(relationship);
        if (null != onAdded) {
            onAdded.run();
        }
    }

    /**
     * Both arguments go to the repository unchanged; here the type is a string.
     */
    public void removeRelationship(String userId, String type) {
        RelationshipRepository.getInstance().removeRelationship(userId, type);
    }
}
