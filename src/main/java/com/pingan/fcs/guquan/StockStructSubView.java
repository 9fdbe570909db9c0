/*
 * Acts as a node in a tree of layouts: each node pairs a RelativeLayout with its StructEntity and
 * keeps its child nodes in a list.
 */
package com.pingan.fcs.guquan;

import android.widget.RelativeLayout;

import com.pingan.fcs.guquan.entity.StructEntity;

import java.util.ArrayList;

public class StockStructSubView {
	private RelativeLayout curLayout; // 当前二级的布局
	private StructEntity curStructEntity; // 当前股权的数据结构
	/**
	 * Starts empty; the getter returns this live list, so children can be added through it, while
	 * the setter swaps in another list.
	 */
	private ArrayList<StockStructSubView> subViewArray = new ArrayList<StockStructSubView>();; // 包含的子布局

	public StockStructSubView() {
		super();
		// The layout stays null until setCurLayout is called.
		curLayout = null;
	}

	public StockStructSubView(RelativeLayout curLayout) {
		super();
		this.curLayout = curLayout;
	}

	public RelativeLayout getCurLayout() {
		return curLayout;
	}

	public void setCurLayout(RelativeLayout curLayout) {
		this.curLayout = curLayout;
	}

	public StructEntity getCurStructEntity() {
		return curStructEntity;
	}

	public void setCurStructEntity(StructEntity curStructEntity) {
		this.curStructEntity = curStructEntity;
	}

	public ArrayList<StockStructSubView> getSubViewArray() {
		return subViewArray;
	}

	public void setSubViewArray(ArrayList<StockStructSubView> subViewArray) {
		this.subViewArray = subViewArray;
	}

}
