package com.pingan.fcs.common;

/**
 * 基类
 */
public interface IBaseActivity {

	/**
	 * 界面初始化
	 */
	void initView();

	/**
	 * 初始化事件处理
	 */
	void initListener();

	/**
	 * 初始化数据
	 */
	void initData();

	/**
	 * 刷新
	 * @param object(参数列表)
	 */
	void refresh(Object... object);

	/**
	 * 从相册获取
	 * @param referenceNum(流水号)
	 * @param imageType(引用类型)
	 */
	void getFromAlbum(int referenceNum, String imageType);

	/**
	 * 拍照
	 * @param referenceNum(流水号)
	 * @param imageType(引用类型)
	 */
	void takePhoto(int referenceNum, String imageType);

	/**
	 * 销毁
	 * @param requestCode(请求码)
	 * @param canCel(退出)
	 */
	void dismiss(int requestCode, String canCel);

}
