package cn.fenbedex.talkmoment.home.user.fans.detail.auditor;

/**
 * One seat of a group's examiner panel: a seat held by a user (userId, name, avatar), or an empty
 * seat, which status tells: 1 a seat is free to take, 0 all are taken and one can only wait.
 */
public class AuditorItemModel {

    public int status;
    public int userId;
    public String name;
    public String avatar;
}
