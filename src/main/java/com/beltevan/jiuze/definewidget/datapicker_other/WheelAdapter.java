package com.beltevan.jiuze.definewidget.datapicker_other;

/**
 * 为对应的WheelView提供数据.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 返回相关数据
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 返回条目显示的最大长度，用于决定当前WheelView的宽度
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
