/*
 * Holds a new student as parsed from the server's JSON answer. MainActivity passes it to the
 * details screen as a Serializable Intent extra.
 */
package com.solvolia.welcome.bean;

import java.io.Serializable;

/** A new student as the portal answers it: 姓名, 性别, 身份证号, 学号, 通知书编号, 院系, 专业, 寝室, 照片. */
public class NewStudent implements Serializable {
    private String xm;
    private String xb;
    private String sfzh;
    private String xh;
    private String tzsbh;
    private String yx;
    private String zy;
    private String qs;
    private String zp;
    /**
     * An int that Gson leaves at 0 when the answer lacks the field.
     */
    private int isReport;

    public String getXm() {
        return xm;
    }

    public String getXb() {
        return xb;
    }

    public String getSfzh() {
        return sfzh;
    }

    public String getXh() {
        return xh;
    }

    public String getTzsbh() {
        return tzsbh;
    }

    public String getYx() {
        return yx;
    }

    public String getZy() {
        return zy;
    }

    public String getQs() {
        return qs;
    }

    public String getZp() {
        return zp;
    }

    public int getIsReport() {
        return isReport;
    }
}
