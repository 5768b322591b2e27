package com.gartalix.service.config.style.style;

/**
 * 各类样式（线、点、面及其注记）的父类
 */
public class Style extends AbstractStyle {
}
