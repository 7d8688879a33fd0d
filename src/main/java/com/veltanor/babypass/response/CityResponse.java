/*
 * City-list reply: code and msg, plus a list of CityDTO in data.
 */
package com.veltanor.babypass.response;

import java.util.List;

import com.veltanor.babypass.dto.CityDTO;

/**
 * 城市列表的返回
 */
public class CityResponse extends BaseResponse {
	private List<CityDTO> data;

	public List<CityDTO> getData() {
		return data;
	}
}
