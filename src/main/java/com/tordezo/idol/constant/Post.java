/*
 * Typed model for the backend Post class: each setter writes one column through put and returns
 * this so calls chain, and each getter reads the same key back. Some keys differ from the method
 * names: the thumbnail is stored under thum, the author pointer under user_id and the comment
 * count under comment. The feeds include user_id and thum in their queries so that getUser and
 * getThumb return fetched objects, and the feeds also fill createdLabel.
 */
package com.tordezo.idol.constant;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.List;

@AVClassName("Post")
public class Post extends AVObject {

    /**
     * Plain Java field that is never passed to put, so it is not saved to the backend; each feed
     * sets it after a query.
     */
    public String createdLabel;

    public Post() {
        super("Post");
    }

    public Post setFiles(List<String> files) {
        put("files", files);
        return this;
    }

    public List<String> getFiles() {
        return getList("files");
    }

    public Post setType(boolean photo) {
        put("type", photo);
        return this;
    }

    public boolean isType() {
        return getBoolean("type");
    }

    public Post setThumb(AVFile thumb) {
        put("thum", thumb);
        return this;
    }

    public AVFile getThumb() {
        return getAVFile("thum");
    }

    public Post setContent(String content) {
        put("content", content);
        return this;
    }

    public String getContent() {
        return getString("content");
    }

    public Post setDuration(long duration) {
        put("duration", duration);
        return this;
    }

    public long getDuration() {
        return getLong("duration");
    }

    public Post setUser(AVUser user) {
        put("user_id", user);
        return this;
    }

    public AVUser getUser() {
        return getAVUser("user_id");
    }

    public Post setLocation(String location) {
        put("location", location);
        return this;
    }

    public String getLocation() {
        return getString("location");
    }

    public Post setLikes(List<String> list){
        put("likes", list);
        return this;
    }

    public List<String> getLikes() {
       return getList("likes");
    }

    public Post setCommentCount(int count) {
        put("comment", count);
        return this;
    }

    public int getCommentCount() {
        return getInt("comment");
    }
}
