/*
 * Plain holder for one filter condition (field name, comparison and value), filled only through
 * setters.
 */
package com.LansaLix.plugins.MLPay.Ali.model;

/**
 * 筛选信息: 字段, 比较符, 值
 */
public class FilterInfo {
	private String field;
	private String logic;
	private String value;

	public void setField(String field) {
		this.field = field;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
