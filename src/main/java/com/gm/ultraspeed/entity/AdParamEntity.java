package com.gm.ultraspeed.entity;

/**
 * One ad entry of AdEntity's list.
 */
public class AdParamEntity {
}
