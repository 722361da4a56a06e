package com.evledex.thinkmail.lib.data.contact;

/** Links a personal contact (userId, its SerialId) with a group (groupId). */
public class ContactGroupRelationShipBean {

    private String groupId;
    private String userId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
