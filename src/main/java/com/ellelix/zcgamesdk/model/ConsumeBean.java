package com.ellelix.zcgamesdk.model;

/**
 * 充值记录
 */

public class ConsumeBean {
}
