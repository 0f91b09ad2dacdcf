package com.garlavo.android.collegesports.bean;

/**
 * One play of a period: its clock index, the side ("H" for home) and its description.
 */
public class Play {

    private String index;
    private String vh;
    private String desc;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getVh() {
        return vh;
    }

    public void setVh(String vh) {
        this.vh = vh;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
