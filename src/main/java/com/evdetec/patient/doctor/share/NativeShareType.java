/*
 * Fixed set of share presets. Each holds a numeric type code, a name, a share title, a summary, a
 * URL, a logo string and a local drawable id. Each field has a getter and a setter. Because every
 * enum constant is a single shared instance, a setter call changes that preset for all code in the
 * process that reads it afterwards.
 */
package com.evdetec.patient.doctor.share;

import com.evdetec.patient.R;

public enum NativeShareType {

    /**
     * Type codes are not in declaration order (25, 26, 27, 24, 22, 28), so ordinal() and values()
     * order never match them.
     */
    XTBXK(25, "血糖必修课", "血糖必修课","30天，让血糖乖乖听话，专业医生1对1指导管好你的血糖", "", "", R.drawable.icon_share_xtbxk),
    XXBX(26, "孝心必选", "孝心必选，帮爸妈管好血糖", "三诺金智血糖仪套装+专业医生贴心指导30天。微糖承诺\"血糖不达标，全额赔付\"", "", "", R.drawable.icon_share_xxbx),
    SSYYS(27, "随身营养师", "糖友也能做个小吃货", "专业营养师30天1对1饮食指导，最专业的饮食分析和建议", "", "", R.drawable.icon_share_ssyys),
    SRGJ(24, "私人管家", "微糖私人管家医生", "控糖离不开医生的守护，私人管家医生30天1对1贴心控糖指导", "", "", R.drawable.icon_share_srgj),
    TWZXYS(22, "图文咨询（医生）", "专业糖尿病医生在线解惑答疑", "糖友都在问的问题，专业医生为你解答", "", "", R.drawable.icon_share_twzxys),
    TWZXYYS(28, "图文咨询（营养师）", "美女营养师教你怎么吃", "全面的糖友饮食知识和技巧，专业的日常饮食记录点评和建议，你想知道的饮食小窍门都在这里", "", "", R.drawable.icon_share_twzxyys),

    /**
     * The semicolon ends the constant list, which Java requires before fields and methods can
     * follow.
     */
    ;

    private int type;
    private String name;
    private String title;
    private String summary;
    private String url;
    private String shareLogo;
    private int shareLogoId;

    /**
     * Arguments follow the order type, name, title, summary, url, shareLogo, shareLogoId, as used
     * by every constant above.
     */
    NativeShareType(int type, String name, String title, String summary, String url, String shareLogo, int shareLogoId) {
        this.type = type;
        this.name = name;
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.shareLogo = shareLogo;
        this.shareLogoId = shareLogoId;
    }

    public int getType() {
        return type;
    }

    public int getShareLogoId() {
        return shareLogoId;
    }

    /**
     * These setters mutate the shared constant itself, not a copy.
     */
    public void setShareLogoId(int shareLogoId) {
        this.shareLogoId = shareLogoId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareLogo() {
        return shareLogo;
    }

    public void setShareLogo(String shareLogo) {
        this.shareLogo = shareLogo;
    }
}
