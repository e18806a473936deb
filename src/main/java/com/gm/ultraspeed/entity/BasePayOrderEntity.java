package com.gm.ultraspeed.entity;

/**
 * 支付订单实体类
 */
public class BasePayOrderEntity {
}
