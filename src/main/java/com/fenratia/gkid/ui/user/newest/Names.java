/*
 * Data holder for a grouped name list: each Classify has a title and its Des entries, and each Des
 * holds one name.
 */
package com.fenratia.gkid.ui.user.newest;

import java.util.List;

public class Names {
    public List<Classify> classify;

    public static class Classify {
        public String title;
        public List<Des> des;

        public Classify(String title, List<Des> des) {
            this.title = title;
            this.des = des;
        }


        public static class Des {
            public String name;

            public Des(String name) {
                this.name = name;
            }
        }
    }

}
