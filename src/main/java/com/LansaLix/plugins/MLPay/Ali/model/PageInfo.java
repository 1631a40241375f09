package com.LansaLix.plugins.MLPay.Ali.model;

/**
 * 分页信息
 */
public class PageInfo {
}
