package com.gartalix.service.config.style.style.style;

import com.alibaba.fastjson.JSONObject;

/**
 * 点符号的设置，各项按 json 原样保存
 */
public class Point extends JSONObject {
}
