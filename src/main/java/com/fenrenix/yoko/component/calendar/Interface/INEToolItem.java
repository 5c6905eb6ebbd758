package com.fenrenix.yoko.component.calendar.Interface;

import android.view.View;

/**
 * 新建活动界面：实现可输入自定义数据的接口
 */
public interface INEToolItem {
	/**
	 * 实现打开后的样式，比如改变颜色等
	 */
	public void openTool();

	/**
	 * 实现关闭后的样式
	 */
	public void closeTool();
	
	/**
	 * 获得在activate时的所需要显示的activity中的结果
	 */
	public Object[] getResult();

	/**
	 * 当toolitem获得焦点时，需要在activity中出现的内容
	 */
	public View getToolView();

	/**
	 * 当toolitem失去焦点时，activity中需要显示关于本item的设置结果
	 */
	public View getResultView();

	/**
	 * 传入数据
	 */
	public void setData(Object[] Data);

	/**
	 * 获得此类中数据结构的propname
	 */
	public String[] getPropName();

	/**
	 * 图片文件夹Id
	 * 当前图标，在工具栏的图片（也可以是文字）
	 */
	public int getToolIdleDrawable();

	/**
	 * 图片文件夹Id
	 * 选中时的图标
	 */
	public int getToolActiveDrawable();

}
