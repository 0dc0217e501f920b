/*
 * Maps role codes to fixed display labels by plain string comparison. A null or unknown role gives
 * the empty string, so callers can append the result without a check.
 */
package com.jalrarix.bdecoration.ui.im;

/**
 * Display labels of the IM roles, the part after '|' in an IM user name.
 */
public class IMConstant {

	/** The label of a role, or "" when the role has none. */
	public static String getUserIdentity(String role) {
		if ("zxb_v".equals(role)) {
			return "游客";
		} else if ("zxb_c".equals(role)) {
			return "用户";
		} else if ("zxb_b_d".equals(role)) {
			return "设计师";
		} else if ("zxb_b_p".equals(role)) {
			return "项目经理";
		} else if ("zxb_s".equals(role)) {
			return "监理人员";
		} else if ("zxb_exp_cs".equals(role)) {
			return "专家";
		} else if ("zxb_sup_cs".equals(role)) {
			return "监理派工客服";
		} else if ("zxb_a".equals(role)) {
			return "急救站客服";
		}
		return "";
	}
}
