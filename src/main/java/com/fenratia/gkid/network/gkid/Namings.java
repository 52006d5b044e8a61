/*
 * Read-only holder of a name, a chinese value and a gender; with no setters or constructor, the
 * fields stay null unless filled from outside the class.
 */
package com.fenratia.gkid.network.gkid;

public class Namings {

    private String name;
    private String chinese;
    private String gender;


    public String getChinese() {
        return chinese;
    }


    public String getName() {
        return name;
    }


    public String getGender() {
        return gender;
    }

}
