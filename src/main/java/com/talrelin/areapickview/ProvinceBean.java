package com.talrelin.areapickview;

import java.util.List;

/**
 * A province of the region data (assets/region.json) with its cities, each with its areas:
 * [{"label": "...", "children": [{"label": "...", "children": [{"label": "..."}]}]}].
 */
public class ProvinceBean extends AddressBean {

    private List<CityBean> children;

    public List<CityBean> getChildren() {
        return children;
    }

    public static class CityBean extends AddressBean {

        private List<AreaBean> children;

        public List<AreaBean> getChildren() {
            return children;
        }

        public static class AreaBean extends AddressBean {
        }
    }
}
