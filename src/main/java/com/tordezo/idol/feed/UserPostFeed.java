/*
 * Pages through one user's posts, newest first, for the MVC list helper. setUser must be called
 * before refresh or loadMore; until then every load returns an empty list and leaves pageIndex and
 * hasMore untouched. Otherwise paging, labels and error handling match the other feeds: pageIndex
 * advances only after a successful query, and a backend error is rethrown as RuntimeException.
 */
package com.tordezo.idol.feed;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.idol.constant.Post;
import com.shizhefei.mvc.IDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.JustNow;

public class UserPostFeed implements IDataSource {

    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean hasMore = true;
    private final int cacheAge = 7 * 24 * 60 * 60 * 1000;
    /**
     * setUser does not reset pageIndex, so a loadMore right after switching users skips ahead by
     * the previous user's page count; refresh starts again at page 1.
     */
    private AVUser user;

    public List<Post> loadFirstPage() {
        return loadPage(1);
    }

    public List<Post> loadNextPage() {
        return loadPage(pageIndex + 1);
    }

    private List<Post> loadPage(int index) {
        List<Post> list = new ArrayList<>();
        if(user == null) {
            return list;
        }

        AVQuery<Post> query = AVQuery.getQuery(Post.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // 14 days
        query.setMaxCacheAge(1209600000L);
        // Compared as a pointer on user_id, the same key that Post.setUser writes.
        query.whereEqualTo("user_id", user);

        query.include("user_id");
        query.include("thum");
        query.orderByDescending("createdAt");
        query.limit(pageSize);
        query.skip((index - 1) * pageSize);

        try {
            List posts = query.find();
            // With 10 posts per page, a query that returns 4 posts marks the last page.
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

    public void setUser(AVUser user) {
        this.user = user;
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
