package com.gartalix.resources.inmemoryold;

/** 图层级别/抽稀在内存中使用的过滤器 */
public interface IArrayFilter {
}
