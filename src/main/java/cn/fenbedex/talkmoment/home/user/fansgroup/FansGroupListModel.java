package cn.fenbedex.talkmoment.home.user.fansgroup;

import java.util.ArrayList;
import java.util.List;

import cn.fenbedex.talkmoment.common.base_model.FansGroupModel;

/**
 * The groups a list of the user's groups shows, in order. An updated group takes the place of the
 * one with its id.
 */
public class FansGroupListModel {

    private final ArrayList<FansGroupModel> groups = new ArrayList<>();

    public void addGroup(FansGroupModel group) {
        groups.add(group);
    }

    public void addGroups(List<FansGroupModel> list) {
        groups.addAll(list);
    }

    public void updateGroups(List<FansGroupModel> list) {
        for (FansGroupModel group : list) {
            for (int i = 0; i < groups.size(); i++) {
                if (group.id.equals(groups.get(i).id)) {
                    groups.set(i, group);
                }
            }
        }
    }

    public void setGroups(List<FansGroupModel> list) {
        groups.clear();
        groups.addAll(list);
    }

    public ArrayList<FansGroupModel> getGroups() {
        return groups;
    }
}
