package com.org.ihp.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    
    /**
     * Gets the maximum item length.
     * @return the maximum length
     */
    public int getMaximumLength();
    
    /**
     * Gets items count displayed on the wheel. items 的个数 
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

     
}
