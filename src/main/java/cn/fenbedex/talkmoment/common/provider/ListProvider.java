package cn.fenbedex.talkmoment.common.provider;

/**
 * PagedDataProvider under the name its list subclasses use.
 */
public class ListProvider<T> extends PagedDataProvider<T> {
}
