package cn.fenbedex.talkmoment.framework.yang.recycleview;

/**
 * What a list footer asks of its owner.
 */
public class FooterEvents {

    public interface LoadMoreListener {
        /**
         * The footer is in view while more may exist: load the next page.
         */
        void onLoadMore();
    }
}
