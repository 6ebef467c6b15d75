package com.ellelix.zcgamesdk.model;

/**
 * 退出游戏广告（ad/exit_game 的返回）；目前没有调用方读取其内容
 */
public class AdsBean {
}
