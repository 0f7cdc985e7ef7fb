/*
 * Chat features an application turns on through EConfig.initConfig and checks with isOpenFunction.
 */
package com.bravivio.base.easemob;

/**
 * 聊天模块常量
 */
public class EConstant {

    /**
     * 聊天功能；应用在 EConfig.initConfig 中给出要打开的功能
     */
    public enum ChatFunctionEnum {
        置顶聊天,
        用户详情,
        群组加好友,
        群组踢好友,
        消息免打扰,
        投诉,
        显示群成员昵称,
        清空聊天记录,
        群管理员,
        群禁言,
        我的群昵称,
        群详情,
        群二维码,
        聊天背景,
        全体禁言
    }
}
