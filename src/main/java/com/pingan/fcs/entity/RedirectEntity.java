/*
 * Carries either a page to open or a title-bar request as plain strings, with getters and setters
 * and no logic. Every field starts null until it is set. Being Serializable, an instance can
 * travel as an Intent or Bundle extra.
 */
package com.pingan.fcs.entity;

import java.io.Serializable;

/**
 * A page to open in LoadHtmlActivity (toUrl under HOST_NAME, with its title), or the title-bar
 * buttons a page asks for: each side's type, content and the page callback its tap calls.
 */
public class RedirectEntity implements Serializable {

	/**
	 * Kept fixed so that serialized instances survive compatible changes such as added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String toUrl;
	private String type;
	private String title;
	/**
	 * Each side is described by its own type, content and callback, set independently, so one side
	 * can be filled while the other stays null.
	 */
	private String leftType;
	private String leftContent;
	private String leftCallback;
	private String rightType;
	private String rightContent;
	private String rightCallback;

	public String getToUrl() {
		return toUrl;
	}

	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLeftType() {
		return leftType;
	}

	public void setLeftType(String leftType) {
		this.leftType = leftType;
	}

	public String getLeftContent() {
		return leftContent;
	}

	public void setLeftContent(String leftContent) {
		this.leftContent = leftContent;
	}

	public void setLeftCallback(String leftCallback) {
		this.leftCallback = leftCallback;
	}

	public String getRightType() {
		return rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public String getRightContent() {
		return rightContent;
	}

	public void setRightContent(String rightContent) {
		this.rightContent = rightContent;
	}

	public void setRightCallback(String rightCallback) {
		this.rightCallback = rightCallback;
	}
}
