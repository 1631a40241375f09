package com.LansaLix.plugins.MLPay.Ali.model;

/**
 * 排序信息
 */
public class SortInfo {
}
