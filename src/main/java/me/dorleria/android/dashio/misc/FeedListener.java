package me.dorleria.android.dashio.misc;

/**
 * A callback for services to communicate their feed updating state
 */
public interface FeedListener {

    /**
     * Has no arguments, so listeners read the updated feed themselves.
     */
    void onFeedUpdated();

}
