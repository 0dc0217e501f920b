package com.jalrarix.core.util.store;

import com.jalrarix.core.bean.BaseBean;

/**
 * A bean kept in preferences; isSame tells whether two stored items are the same entry.
 */
@SuppressWarnings("serial")
public abstract class SharedPreferencesDTO<T> extends BaseBean {

	public abstract boolean isSame(T other);
}
