// Stand-in for Android-PickerView: an item that names its own text in a picker column.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
