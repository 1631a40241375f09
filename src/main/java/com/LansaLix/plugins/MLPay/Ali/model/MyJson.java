/*
 * Groups the paging, filter, sort, user and data parts of one request payload. Each part is set
 * separately, and only the user can be read back.
 */
package com.LansaLix.plugins.MLPay.Ali.model;

import java.util.List;

/**
 * 接口请求的 _json: 分页, 筛选, 排序, 用户和数据
 */
public class MyJson {
	private PageInfo pageInfo;
	private List<FilterInfo> filterInfo;
	private List<SortInfo> sortInfo;
	private User user;
	private Object data;

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setFilterInfo(List<FilterInfo> filterInfo) {
		this.filterInfo = filterInfo;
	}

	public void setSortInfo(List<SortInfo> sortInfo) {
		this.sortInfo = sortInfo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
