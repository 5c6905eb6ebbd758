package com.fenrenix.yoko.component.calendar.Interface;

/**
 * Notified when an item takes focus by its index, or gives it up.
 */
public interface NewEventItemListener {
	/***
	 * 获得焦点
	 * @param Index 获得焦点的NewEventItem的坐标
	 */
	public void onFocus(int Index);
	
    /**
     * 释放焦点
     */
	public void releaseFocus();

}
