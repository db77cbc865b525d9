package com.calrilix.app.lmz.net;

/**
 * 获取一个赛事的成员返回信息
 */
public class V3GetEventMemberResponse {
}
