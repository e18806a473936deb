/*
 * Holds a list of AdParamEntity items in its single field, data.
 */
package com.gm.ultraspeed.entity;

import java.util.List;

public class AdEntity {
	List<AdParamEntity> data;

	public List<AdParamEntity> getData() {
		return data;
	}

	public void setData(List<AdParamEntity> data) {
		this.data = data;
	}
	
	
}
