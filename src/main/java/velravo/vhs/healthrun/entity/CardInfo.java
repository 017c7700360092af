/*
 * Carries a card's title, subtitle, url and integer type through independent getters and setters
 * with no checks. The string fields stay null and type stays zero until they are set, and no field
 * is derived from another.
 */
package velravo.vhs.healthrun.entity;

public class CardInfo {
    private String title;
    private String subtitle;
    private String url;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }
}
