/*
 * Pages through every Post, newest first, for the MVC list helper: refresh loads page 1 and
 * loadMore loads the page after the last one loaded. pageIndex and hasMore are the state shared
 * between calls, and both change only when a page query succeeds. A backend error is rethrown as
 * RuntimeException and leaves both unchanged. Each returned post gets a display label in
 * createdLabel.
 */
package com.tordezo.idol.feed;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.tordezo.idol.constant.Post;
import com.shizhefei.mvc.IDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;

public class AllPostFeed implements IDataSource {

    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean hasMore = true;
    /**
     * 7*24*60*60*1000 = 604,800,000 ms, one week; this fits in an int and sets the cutoff between
     * relative labels and date labels below.
     */
    private final int cacheAge = 7 * 24 * 60 * 60 * 1000;

    public List<Post> loadFirstPage() {
        return loadPage(1);
    }

    public List<Post> loadNextPage() {
        return loadPage(pageIndex + 1);
    }

    private List<Post> loadPage(int index) {
        List<Post> list = new ArrayList<>();
        AVQuery<Post> query = AVQuery.getQuery(Post.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // 14 days
        query.setMaxCacheAge(1209600000L);
        query.include("user_id");
        query.include("thum");
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        // Page numbers start at 1: page 3 skips (3-1)*10 = 20 posts and returns the next 10.
        query.skip((index - 1) * pageSize);
        try {
            List posts = query.find();
            // A short page ends the feed. A final page of exactly 10 leaves hasMore true, so the
            // next loadMore returns an empty list and only then sets it false.
            if (posts.size() < pageSize) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            Date created;
            Post post;
            // Posts younger than a week get a relative time, older ones a date
            for(Object p : posts) {
                post = (Post) p;
                created = post.getCreatedAt();
                if((System.currentTimeMillis() - created.getTime()) < cacheAge) {
                    final PrettyTime prettyTime = new PrettyTime(Locale.SIMPLIFIED_CHINESE);
                    // With the JustNow unit removed, very recent posts are expressed in
                    // PrettyTime's remaining units instead of a just-now phrase.
                    prettyTime.removeUnit(JustNow.class);
                    post.createdLabel = prettyTime.format(created);
                } else {
                    post.createdLabel = new SimpleDateFormat("yyyy年MM月dd日").format(created);
                }
            }
            list.addAll(posts);
        } catch (AVException e) {
            throw new RuntimeException(e);
        }

        this.pageIndex = index;
        return list;
    }

    @Override
    public Object loadMore() {
        return loadNextPage();
    }

    @Override
    public Object refresh() {
        return loadFirstPage();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
