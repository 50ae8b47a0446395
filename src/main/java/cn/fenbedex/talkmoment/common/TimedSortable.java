/*
 * Gives a model a time and a sort value; FeedCardModel returns timestamp for both.
 */
package cn.fenbedex.talkmoment.common;

public interface TimedSortable {
    long getTime();
    long getSortValue();
}
