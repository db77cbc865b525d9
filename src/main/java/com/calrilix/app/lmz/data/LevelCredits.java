package com.calrilix.app.lmz.data;

import java.io.Serializable;

/**
 * Per-level costs and gains in coins or points. threshold is the points needed to reach this
 * level.
 */
public class LevelCredits implements Serializable {
	public int threshold; // 对应等级需要的积分
	public int purchase_id; // 对应等级的购买流程id
	public int peek_photo; // 查看一张照片消耗的硬币数。
	public int listen_voice_photo; // 听一条录音消耗的硬币数。
	public int snap_photo; // 拍一张照消耗的硬币。
	public int bid_starting_price; // 竞标照片的起拍价。
	public int follow; // 被一个异性关注获得的积分。
	public int unfollow; // 被一个异性取消关注失去的积分。
	public int disliker; // 使被dislike的用户失去的积分。
	public int dislikee; // dislike他人失去的积分。
	public int text_chat; // 发送一条文字消息失去的积分。
	public int voice_chat; // 发送一条语音消息失去的积分。
	public int promote; // 推荐id到下一级失去的积分。
	public int gift; // 送礼
	public int request_id;
}
