package unnamed;

/**
 * What a StateLayout shows when a load finds nothing: the empty view is used only when
 * showEmptyView is set.
 */
public class StateConfig {
    public boolean showEmptyView;

    public int emptyIcon;

    public String emptyText;
}
