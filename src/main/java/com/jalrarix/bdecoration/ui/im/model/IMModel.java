/*
 * Holds one conversation entry for the messaging screens: the contact's display name and uid, the
 * latest message, an unread counter, and optionally the full contact record. It has no logic
 * beyond getters and setters.
 */
package com.jalrarix.bdecoration.ui.im.model;

import com.jalrarix.bdecoration.model.Contact;
import com.jalrarix.core.bean.BaseBean;
import com.jalrarix.im.client.dto.MessageDto;

public class IMModel extends BaseBean {
    private String contactUid;
    private String contact;
    private MessageDto lastMessage;
    private int unreadcount;
    private Contact contactUser;

    public IMModel() {
    }

    /**
     * Arguments come as name then uid, the reverse of the field order, so callers must not swap
     * them. contactUser is left null here and is only filled by setContactUser.
     */
    public IMModel(String contact, String contactUid, MessageDto lastMessage, int unreadcount) {
        this.contactUid = contactUid;
        this.contact = contact;
        this.lastMessage = lastMessage;
        this.unreadcount = unreadcount;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public MessageDto getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageDto lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    /**
     * Accepts any int, including negatives, since no bounds are checked.
     */
    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getContactUid() {
        return contactUid;
    }

    public void setContactUid(String contactUid) {
        this.contactUid = contactUid;
    }

    public Contact getContactUser() {
        return contactUser;
    }

    public void setContactUser(Contact contactUser) {
        this.contactUser = contactUser;
    }
}
