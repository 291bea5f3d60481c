/*
 * Carries one company's detail view as a serializable bag of fields: the nested company record, a
 * single ComProRel plus a list of them, two comment lists, and several status-like strings. There
 * is no logic. Each setter stores the reference it is given, and each getter hands that same
 * reference back, so any list is shared with whoever set it.
 */
package com.teldara.chezhushenghuo.bean;

import java.io.Serializable;
import java.util.List;

public class CompanyDetail implements Serializable {

	private static final long serialVersionUID = 628718791701635980L;
	private ComProRel comProRel;
	private List<Comment> commentList;
	private String servLevel;
	private String companyId;
	/**
	 * hasAppoint and hasServed are Strings, not booleans, so callers compare text values; both
	 * stay null until set.
	 */
	private String hasAppoint;
	private String status;
	private String hasServed;
	/**
	 * tcompany and companyId are set independently; nothing here derives one from the other or
	 * checks that they match.
	 */
	private Company tcompany;
	private String reducePoint; // 抵扣积分额
	private List<ComProRel> servProdList; // 服务列表
	private String message;
	/**
	 * dataList and commentList hold the same element type but are separate fields; filling one
	 * leaves the other null.
	 */
	private List<Comment> dataList; //评论列表
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReducePoint() {
		return reducePoint;
	}

	public void setReducePoint(String reducePoint) {
		this.reducePoint = reducePoint;
	}

	public List<ComProRel> getServProdList() {
		return servProdList;
	}
	public void setServProdList(List<ComProRel> servProdList) {
		this.servProdList = servProdList;
	}
	
	public String getHasAppoint() {
		return hasAppoint;
	}
	public void setHasAppoint(String hasAppoint) {
		this.hasAppoint = hasAppoint;
	}
	
	public String getHasServed() {
		return hasServed;
	}
	public void setHasServed(String hasServed) {
		this.hasServed = hasServed;
	}
	public Company getTcompany() {
		return tcompany;
	}
	public void setTcompany(Company tcompany) {
		this.tcompany = tcompany;
	}
	public ComProRel getComProRel() {
		return comProRel;
	}
	public void setComProRel(ComProRel comProRel) {
		this.comProRel = comProRel;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public List<Comment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
	public String getServLevel() {
		return servLevel;
	}
	public void setServLevel(String servLevel) {
		this.servLevel = servLevel;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public List<Comment> getDataList() {
		return dataList;
	}

	public void setDataList(List<Comment> dataList) {
		this.dataList = dataList;
	}
	
	
}
