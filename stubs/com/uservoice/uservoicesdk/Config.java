// Stand-in: UserVoice SDK Config (not served by Maven Central); holds the site, forum and user identity.
package com.uservoice.uservoicesdk;

public class Config {
    final String site;
    boolean showKnowledgeBase = true;
    int forumId;
    String userId;
    String userName;
    String userEmail;

    public Config(String site) {
        this.site = site;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void identifyUser(String id, String name, String email) {
        userId = id;
        userName = name;
        userEmail = email;
    }
}
