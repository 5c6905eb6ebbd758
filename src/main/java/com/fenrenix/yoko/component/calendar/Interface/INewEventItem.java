/*
 * Contract for one editable item of the new-event screen, generic in the type T of its value.
 * setInitData gives a default, itemOpen and itemClose switch its look, and isHasResult tells
 * whether getResult holds an edited value.
 */
package com.fenrenix.yoko.component.calendar.Interface;

public interface INewEventItem<T> {
	
	/**
	 * 实现打开后的样式，比如改变颜色等
	 */
	public void itemOpen();

	/**
	 * 实现关闭后的样式
	 */
	public void itemClose();
	
	/**
	 * 获得在activate时的所需要显示的activity中的item类中定义的数据
	 */
	public T getResult();
    
	/**
	 * 是否进行了编辑，即获得了结果。（否：返回null，使用默认值；is：返回所获得的结果）
	 */
	public boolean isHasResult();
	
	/***
	 * 设置默认值, 如果此方法中不设置，则数据会在itemopend中设置，设置后设置默认值不起作用
	 */
	public void setInitData(T data);
	
	/***
	 * 获得Item所显示的图片资源
	 */
	public int getItemPic();
	/**
	 * 获得Item设置了值后的显示的资源
	 */
	public int getItemPressedPic();
	
	/**
	 * 获得Item所显示的介绍文字
	 */
	public String getItemInformation();
	
	/**
	 * 获得Item所显示的名称
	 */
	public String getItemName();

	
}
