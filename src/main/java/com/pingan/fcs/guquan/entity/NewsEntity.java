/*
 * Plain holder for one news item, with getters and setters and no logic; every field starts null.
 * Being Serializable, it can travel as an Intent or Bundle extra.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;

/**
 * One news item of getNews. isRead is "Y" or "N"; dateVindicate is "yyyy-MM-dd".
 */
public class NewsEntity implements Serializable {

	/**
	 * Kept fixed so that serialized instances survive compatible changes such as added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String idNew;
	private String indexCompany;
	private String content;
	private String dateVindicate;
	private String dateUpdated;
	private String dateCreated;
	/**
	 * NewsAdapter shows the unread mark only for "N", so a null value displays as read.
	 */
	private String isRead;
	private String subject;

	public String getIdNew() {
		return idNew;
	}

	public void setIdNew(String idNew) {
		this.idNew = idNew;
	}

	public String getIndexCompany() {
		return indexCompany;
	}

	public void setIndexCompany(String indexCompany) {
		this.indexCompany = indexCompany;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returned unparsed; NewsAdapter shows this text as it is.
	 */
	public String getDateVindicate() {
		return dateVindicate;
	}

	public void setDateVindicate(String dateVindicate) {
		this.dateVindicate = dateVindicate;
	}

	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
