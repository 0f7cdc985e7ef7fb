package com.bravivio.shangyuan.entity;

/**
 * 视频上的红包。视频只判断它是否存在（领取用 VideoEntity 的 redId），所以这里没有字段。
 */
public class RedEntity {
}
