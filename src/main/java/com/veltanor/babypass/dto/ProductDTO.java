/*
 * A membership product with an id, a name and a price. It is Serializable with a fixed
 * serialVersionUID, and ProductListDTO lists these.
 */
package com.veltanor.babypass.dto;

import java.io.Serializable;

/**
 * 会员产品
 */
public class ProductDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private double price;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}
}
