/*
 * Groups PLU objects under a group index, name and number; all fields are set once in the
 * constructor and read through getters, with the PLU list returned as stored.
 */
package de.miritra.duratec.entity;

import java.util.List;

public class FrenchMenuGroup {

    List<Plu> pluArray;

    private int groupIndex;
    private String groupName;
    private int groupNo;

    public FrenchMenuGroup(int groupIndex, String groupName, int groupNo, List<Plu> pluArray) {
        this.groupIndex = groupIndex;
        this.groupName = groupName;
        this.groupNo = groupNo;
        this.pluArray = pluArray;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupNo() {
        return groupNo;
    }

    public List<Plu> getPluArray() {
        return pluArray;
    }

}
