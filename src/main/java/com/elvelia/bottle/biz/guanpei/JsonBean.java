/*
 * Top-level picker entry: its name is the shown text, and it holds cities that each have a name
 * and a list of area names. There are no setters here, and any getter returns null for a field
 * that was never filled.
 */
package com.elvelia.bottle.biz.guanpei;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
