package com.uservoice.uservoicesdk;

/**
 * Stand-in: the UserVoice SDK is not served by any package registry. Holds the settings the app
 * hands to {@link UserVoice#init(Config, android.content.Context)}: the feedback site, the forum,
 * whether the knowledge base is shown, and the identified user.
 */
public class Config {

    final String site;
    boolean showKnowledgeBase = true;
    int forumId;
    String userId;
    String userName;
    String userEmail;

    /**
     * @param site host name of the feedback site
     */
    public Config(String site) {
        this.site = site;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    /**
     * Names the user that feedback is sent as.
     */
    public void identifyUser(String id, String name, String email) {
        this.userId = id;
        this.userName = name;
        this.userEmail = email;
    }
}
