/*
 * Wraps the product list that ProductListResponse carries as its data.
 */
package com.veltanor.babypass.dto;

import java.util.List;

/**
 * 会员产品列表
 */
public class ProductListDTO {
	private List<ProductDTO> products;

	public List<ProductDTO> getProducts() {
		return products;
	}
}
