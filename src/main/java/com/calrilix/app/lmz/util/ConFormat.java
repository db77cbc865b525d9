/*
 * Replaces the icon of each user whose small icon is null with a new ImageIcon holding empty
 * strings for all three sizes. The list is changed in place and then returned, and a null input
 * returns null.
 */
package com.calrilix.app.lmz.util;

import com.calrilix.app.lmz.data.ImageIcon;
import com.calrilix.app.lmz.data.User;

import java.util.List;

public class ConFormat {
    public static List<User> ReTreat(List<User> tmp) {
        if (tmp == null) {
            return null;
        }
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i).icon.small == null) {
                tmp.get(i).icon = new ImageIcon();
                tmp.get(i).icon.small = "";
                tmp.get(i).icon.middle = "";
                tmp.get(i).icon.large = "";
            }
        }
        return tmp;
    }
}
