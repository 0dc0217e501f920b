package com.jalrarix.bdecoration.model;

import com.jalrarix.core.bean.BaseBean;

public class SystemListBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private String m_id;
	private String m_title;
	private String m_addtime;
	private String m_unread;

	public String getM_id() {
		return m_id;
	}

	public void setM_id(String m_id) {
		this.m_id = m_id;
	}

	public String getM_title() {
		return m_title;
	}

	public void setM_title(String m_title) {
		this.m_title = m_title;
	}

	public String getM_addtime() {
		return m_addtime;
	}

	public void setM_addtime(String m_addtime) {
		this.m_addtime = m_addtime;
	}

	public String getM_unread() {
		return m_unread;
	}

	public void setM_unread(String m_unread) {
		this.m_unread = m_unread;
	}

}
