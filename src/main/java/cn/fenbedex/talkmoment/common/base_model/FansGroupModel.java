package cn.fenbedex.talkmoment.common.base_model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Observable;

import cn.fenbedex.talkmoment.UserSession;
import cn.fenbedex.talkmoment.chat.list.WaUserInfoModel;

/**
 * A fans group ("圈子") as the pages read it; FansGroupManager.parseModel fills it from the
 * server's answer. Every user also has a group of their own (a user group), which stands for the
 * user on cards and profile pages. The pages that show a group observe it: notifyChanged tells
 * them that copyFrom brought new data.
 */
public class FansGroupModel extends Observable {

    /** The group's colours. */
    public static class Theme {
        private final int backgroundColor;
        private final int accentColor;

        public Theme(int backgroundColor, int accentColor) {
            this.backgroundColor = backgroundColor;
            this.accentColor = accentColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getAccentColor() {
            return accentColor;
        }
    }

    /** The ring drawn round the group's avatar. */
    public static class Style {
        private final int borderColor;
        private final int borderWidth;

        public Style(int borderColor, int borderWidth) {
            this.borderColor = borderColor;
            this.borderWidth = borderWidth;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public int getBorderWidth() {
            return borderWidth;
        }
    }

    /** A decoration on the group's avatar: its kind and its value. */
    public static class Decoration {
        private final String type;
        private final String value;

        public Decoration(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }

    /** The groups under this one and the groups it belongs to. */
    public static class RelationshipData {
        public List<FansGroupModel> children;
        public List<FansGroupModel> parents;
        public int childCount;
        public int parentCount;
    }

    public String id;
    /** "user" for a user's own group. */
    public String type;
    public String name;
    public String avatar;
    public String cover;
    public String description;
    /** "PUBLIC", "PRIVATE" or "INVISIBLE". */
    public String privacy;
    /** The owner's signature. */
    public String signature;

    public int ownerId;
    /** The owner as the server sent it ("uid", "name", ...). */
    public JSONObject ownerInfo;
    public WaUserInfoModel infoModel;

    public int memberCount;
    public int contentCount;
    public int unreadCount;
    /** The id of the match that brought this user's card. */
    public int matchId;

    /** Whether the signed-in user is a member. */
    public boolean joined;
    public boolean specialFollowed;
    public boolean attended;

    /** Picture entries ({"src", "thumb"}) of the group's posts, newest first. */
    public JSONArray photos;
    /** The examiners (审帖员) as users; they administer the group. */
    public JSONArray examiners;
    public JSONObject location;
    public JSONObject statistics;

    public Theme theme;
    public Style style;
    public Decoration decoration;
    public RelationshipData relationshipData;

    /** Set on the rows that head a list of groups: the row's title. */
    public boolean isHeader;
    public String title;
    /** Set on the rows of a relationship list: a child rather than a parent. */
    public boolean isChild;
    /** Set on the rows of a relationship list: invited, the relation not yet made. */
    public boolean invited;

    public boolean isUserGroup() {
        return "user".equals(type);
    }

    public boolean isOwner(int uid) {
        return ownerId == uid;
    }

    /** The signed-in user created the group. */
    public boolean isCreator() {
        return ownerId != 0 && isOwner(UserSession.getUid());
    }

    public boolean isMember() {
        return joined;
    }

    public boolean hasExaminers() {
        return examiners != null && examiners.length() > 0;
    }

    /** The signed-in user is one of the examiners. */
    public boolean isAdmin() {
        for (int i = 0; examiners != null && i < examiners.length(); i++) {
            JSONObject examiner = examiners.optJSONObject(i);
            if (examiner != null && examiner.optInt("uid") == UserSession.getUid()) {
                return true;
            }
        }
        return false;
    }

    /** Takes every field of the other model; observers hear of it through notifyChanged. */
    public void copyFrom(FansGroupModel model) {
        for (Field field : FansGroupModel.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    field.set(this, field.get(model));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void notifyChanged() {
        setChanged();
        notifyObservers();
    }
}
