/*
 * Lists the instrument tabs, each tied to a lowercase name that parse matches exactly and toString
 * returns. IRT's name is "irtc", so parse("irt") throws.
 */
package it.raldedex.ia2.query.lbt;

public enum Tab {
    IRT("irtc"),
    PIS("pis"),
    LBC("lbc"),
    LUCI("luci"),
    MODS("mods"),
    LBTI("lbti");

    private final String name;

    private Tab(String name) {
        this.name = name;
    }

    public static Tab parse(String name) {
        for (Tab value : values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        throw new IllegalArgumentException("There is no tab for " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
