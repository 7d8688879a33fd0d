/*
 * Product-list reply: code and msg, plus a ProductListDTO that wraps the products.
 */
package com.veltanor.babypass.response;

import com.veltanor.babypass.dto.ProductListDTO;

/**
 * 会员产品列表的返回
 */
public class ProductListResponse extends BaseResponse {
	private ProductListDTO data;

	public ProductListDTO getData() {
		return data;
	}
}
