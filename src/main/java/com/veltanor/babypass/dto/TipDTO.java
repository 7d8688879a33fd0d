/*
 * Title and text of a tip for the start screen; read-only, and Serializable with a fixed
 * serialVersionUID.
 */
package com.veltanor.babypass.dto;

import java.io.Serializable;

/**
 * 启动页的提示
 */
public class TipDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
