/*
 * Bean for one follower, holding avatar, id, nickname and phone with a plain getter and setter
 * each, and no logic beyond BaseBean.
 */
package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * <b>关注我的人<b>
 * 
 */

@SuppressWarnings("serial")
public class AttentionMeInfo extends BaseBean {

    /**
     * Every field is a String, ids included, so callers compare ids with equals rather than ==.
     */
    private String   cu_avatar;      // 关注人头像
    private String   cu_id;          // 关注人ID
    private String   cu_nickname;    // 关注人昵称
    private String cu_phone;

    public String getCu_avatar() {
        return cu_avatar;
    }

    public void setCu_avatar(String cu_avatar) {
        this.cu_avatar = cu_avatar;
    }

    public String getCu_id() {
        return cu_id;
    }

    public void setCu_id(String cu_id) {
        this.cu_id = cu_id;
    }

    public String getCu_nickname() {
        return cu_nickname;
    }

    public void setCu_nickname(String cu_nickname) {
        this.cu_nickname = cu_nickname;
    }

    public String getCu_phone() {
        return cu_phone;
    }

    public void setCu_phone(String cu_phone) {
        this.cu_phone = cu_phone;
    }
	

	
}
