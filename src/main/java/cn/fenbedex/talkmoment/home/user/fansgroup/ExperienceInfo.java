/*
 * An immutable holder: the value is fixed at construction and is only read back through getValue.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

/** A user's experience points ("经验值"). */
public class ExperienceInfo {

    private final int value;

    public ExperienceInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
