/*
 * Five match states, each carrying a lowercase string label that getLabel returns unchanged.
 */
package unnamed;

public enum MatchState {
    INIT("init"),
    BATTLE_FIELD("battle_field"),
    HONOR("honor"),
    PICK("pick"),
    WAITING("waiting");

    private String label;

    MatchState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
