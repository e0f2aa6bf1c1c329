/*
 * Mutable record of another game's entry: a numeric id, title, description, package name, cta
 * text, url and a second title and description. Every field starts as null or 0 and changes only
 * through its setter; nothing here checks or links the values.
 */
package ru.evdano.sort.wat.model;

public final class MoreGameHolder {
    private int id;
    private String title;
    private String desc;
    private String packageName;
    private String cta;
    private String url;
    /**
     * titleV2 and descV2 are stored apart from title and desc; no code here falls back from one
     * pair to the other.
     */
    private String titleV2;
    private String descV2;

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getCta() {
        return this.cta;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getTitleV2() {
        return this.titleV2;
    }

    public final String getDescV2() {
        return this.descV2;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setCta(String cta) {
        this.cta = cta;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setTitleV2(String titleV2) {
        this.titleV2 = titleV2;
    }

    public final void setDescV2(String descV2) {
        this.descV2 = descV2;
    }
}
