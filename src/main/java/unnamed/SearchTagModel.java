package unnamed;

/** A tag picked for a post: its prefix ("#") and its name. */
public class SearchTagModel {
    private String prefix;

    private String name;

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }
}
