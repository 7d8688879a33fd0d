/*
 * A city's id and display name; CityResponse carries a list of these.
 */
package com.veltanor.babypass.dto;

/**
 * 城市
 */
public class CityDTO {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
