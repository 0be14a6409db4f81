/*
 * Holds one level's display name, required score and icon URL as a serializable bean; each getter
 * and setter reads or writes its field directly, with no checks.
 */
package com.sollefen.greentea.model.user;

import java.io.Serializable;

public class Level implements Serializable{
    private String display_name;
    /**
     * Defaults to 0 until set; negative values are accepted.
     */
    private int required_score;

    private String icon_url;


    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public int getRequired_score() {
        return required_score;
    }

    public void setRequired_score(int required_score) {
        this.required_score = required_score;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

}
