/*
 * Pages through posts written by users the current user follows, newest first, for the MVC list
 * helper, with the same paging and label handling as the other feeds. Each load first fetches the
 * current user's followee list, then limits the post query's user_id to those users. With no
 * logged-in user it returns an empty list and leaves pageIndex and hasMore as they were. A failure
 * in either query surfaces as RuntimeException and leaves the paging state unchanged.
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

public class FollowingPostFeed implements IDataSource {

    private int pageIndex = 1;
    private int pageSize = 10;
    private boolean hasMore = true;
    /**
     * One week in milliseconds (604,800,000), the age below which a post gets a relative label.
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
        // hasMore keeps its previous value here, which starts as true.
        if(AVUser.getCurrentUser() == null) {
            return list;
        }

        AVQuery<Post> query = AVQuery.getQuery(Post.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // 14 days
        query.setMaxCacheAge(1209600000L);

        query.include("user_id");
        query.include("thum");

        // The followee list is fetched again on every page load rather than kept between calls.
        List<AVUser> followees = new ArrayList<>();
        AVUser user = AVUser.getCurrentUser();
        try {
            // If this query fails, the load fails instead of running the post query without followees.
            followees = user.followeeQuery(AVUser.class).find();
        } catch (AVException e) {
            throw new RuntimeException(e);
        }

        // Matches posts whose author pointer is any of the fetched followees.
        query.whereContainedIn("user_id", followees);

        query.orderByDescending("createdAt");
        query.limit(pageSize);
        // Page 2 skips (2-1)*10 = 10 posts.
        query.skip((index - 1) * pageSize);

        try {
            List posts = query.find();
            // Fewer than 10 results marks this as the last page.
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
