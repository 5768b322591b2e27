package com.gartalix.resources.datatable.dao;

import java.util.Iterator;

/** 查询结果的逐条遍历 */
public interface IScroll<T> extends Iterator<T> {
}
