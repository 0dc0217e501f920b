package com.jalrarix.core.bean;

import java.io.Serializable;

/**
 * Base of the JSON beans: fields are copied by name (see ReflectUtil and JSONObject(Object)).
 */
@SuppressWarnings("serial")
public abstract class BaseBean implements Serializable {
}
