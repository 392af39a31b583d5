/*
 * Turns JSON text from the server into the app's model objects: users, feeds with tags and
 * comments, tags, products, banners, messages, version info and account records. Each static
 * method handles one response shape with org.json, reading fixed keys through getString, which
 * throws JSONException when a key is absent, and copying each value into a setter. The methods
 * share no state apart from the public httpUrl field, and they can be called in any order. On a
 * JSONException most list parsers print the stack trace and return the items built before the
 * failing one, while some return null. Single-object parsers return either null or a partly filled
 * object, depending on the method.
 */
package com.eldera.android.woman.help;

import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Comment;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.model.IndexListTagModel;
import com.eldera.android.woman.model.MessageModel;
import com.eldera.android.woman.model.Product;
import com.eldera.android.woman.model.Record;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.model.UserToFindModel;
import com.eldera.android.woman.model.VersionInfo;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * @类名 AnalysisJsonUtil
 * @描述 数据解析工具类
 */
public class AnalysisJsonUtil {
    /**
     * Base address string held in a public, non-final static field, so any class can read it or
     * assign a new value, and the change is seen by every later reader.
     */
    public static String httpUrl = "http://api.app.example";

    /**
     * @Title analysisLogin
     * @param json 参数
     * @描述 登陆解析json数据
     */
    public static User analysisLogin(String json) {
        // The User is created before parsing so that the optional fields below can be set one at a
        // time. If a required key fails, the outer catch replaces it with null, so callers get
        // either a User with every required field set or null.
        User user = new User();
        try {
            // The body must be a JSON object with a nested user object. getString throws
            // JSONException when any key from id through today_point is missing, and control jumps
            // straight to the outer catch.
            JSONObject jobject = new JSONObject(json);
            JSONObject userJSONObject = jobject.getJSONObject("user");
            user.setId(userJSONObject.getString("id"));
            user.setEmail(userJSONObject.getString("email"));
            user.setUsername(userJSONObject.getString("username"));
            user.setNickname(userJSONObject.getString("nickname"));
            user.setCreated_at(userJSONObject.getString("created_at"));
            user.setFollowers_total(userJSONObject.getString("followers_total"));
            user.setFollowing_total(userJSONObject.getString("following_total"));
            user.setFeed_total(userJSONObject.getString("feed_total"));
            user.setAvatar(userJSONObject.getString("avatar"));
            user.setCity(userJSONObject.getString("city_name"));
            user.setPoint(userJSONObject.getString("point"));
            user.setBirthday(userJSONObject.getString("birthday"));
            user.setTagsString(userJSONObject.getString("tags_name"));
            user.setInterest_tags_name(userJSONObject.getString("interest_tags_name"));
            user.setChecked(userJSONObject.getString("checked"));
            user.setComment_feeds_total(userJSONObject.getString("comment_feeds_total"));
            user.setPhone(userJSONObject.getString("phone"));
            user.setBonus(userJSONObject.getString("bonus"));
            user.setInvite_code(userJSONObject.getString("invite_code"));
            user.setInviter_id(userJSONObject.getString("inviter_id"));
            user.setToday_point(userJSONObject.getString("today_point"));
            // The remaining fields are optional. Each sits in its own try, so a missing key only
            // prints a stack trace and skips that one setter, leaving the other optional fields
            // and the returned User intact.
            try {
                user.setHas_payment_password(userJSONObject.getString("has_payment_password"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                user.setRelationship(userJSONObject.getString("relationship"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                user.setCheckin(userJSONObject.getString("checkin"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                user.setGbb_bg(userJSONObject.getString("gbb_bg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                user.setLike_feeds_total(userJSONObject.getString("like_feeds_total"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The value stored through setFeed_likers_total comes from the following_tag_total
                // key here, while the list parsers further down read feed_likers_total.
                user.setFeed_likers_total(userJSONObject.getString("following_tag_total"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            // Any missing required key or unparsable text ends up here, so null is the only
            // failure signal for a login response, and callers must check for it before using the
            // result.
            user = null;
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Reads the top-level data array of a feed page into Feed objects, each with its tags and a
     * reduced author User. Parsing stops at the first item that lacks a required key, and the
     * feeds already added are returned. A bad item at index 3 therefore yields a list of three.
     * Unparsable text or a missing data key gives an empty list, never null.
     */
    public static ArrayList<Feed> analysisFeeds(String json) {
        ArrayList<Feed> list = new ArrayList<Feed>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray list2 = object.getJSONArray("data");
            for (int i = 0; i < list2.length(); i++) {
                // Every field after the index lookup goes through getString, so each listed key is
                // required on every item; one missing key ends the whole page at this item.
                JSONObject jObject1 = list2.optJSONObject(i);
                Feed feed = new Feed();
                feed.setId(jObject1.getString("id"));
                feed.setUser_id(jObject1.getString("user_id"));
                feed.setContent(jObject1.getString("content"));
                feed.setImages(jObject1.getString("images"));
                feed.setType(jObject1.getString("type"));
                feed.setImageNum(jObject1.getString("images_total"));
                feed.setCreated_at(jObject1.getString("created_at"));
                feed.setUpdated_at(jObject1.getString("updated_at"));
                feed.setNickname(jObject1.getString("nickname"));
                feed.setAvatar(jObject1.getString("avatar"));
                feed.setIs_activity(jObject1.getString("is_activity"));
                feed.setVoted(jObject1.getString("voted"));
                feed.setVotes_times(jObject1.getString("votes_times"));
                feed.setIsLikes(jObject1.getString("liked"));
                feed.setIs_anonymous(jObject1.getString("anonymous"));
                feed.setShareNum(jObject1.getString("share_times"));
                feed.setTitle(jObject1.getString("title"));
                feed.setBonus(jObject1.getString("bonus"));
                // shared is optional. Its try catches any Exception and discards it without
                // printing a stack trace, unlike the optional fields in analysisLogin.
                try {
                    feed.setShared(jObject1.getString("shared"));
                } catch (Exception e) {
                }
                feed.setCommentNum(jObject1.getString("comments_times"));
                feed.setLikeNum(jObject1.getString("likes_times"));

                // A fresh list is built for each feed and set even when tags is empty, so each
                // parsed feed has been given a tag list, empty when there are none.
                ArrayList<Tag> lists = new ArrayList<Tag>();

                JSONArray jsonArray = jObject1.getJSONArray("tags");

                // The length check only skips a loop that would not run anyway. Each tag needs id,
                // name, type and property, or the parse of the whole page ends here.
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                        Tag tag = new Tag();
                        tag.setId(jsonObject.getString("id"));
                        tag.setName(jsonObject.getString("name"));
                        tag.setType(jsonObject.getString("type"));
                        tag.setProperty(jsonObject.getString("property"));
                        lists.add(tag);
                    }
                }

                // setTags and setUser are called once per feed, after the list and the author
                // object are complete, so a feed is added only with fully built tags and author.
                feed.setTags(lists);
                feed.setRelationship(jObject1.getString("relationship"));
                // Only eight author fields are copied from the nested user object. The author's
                // avatar, counts and relationship are not read here, so the nickname and avatar on
                // the Feed are the ones taken from the item itself.
                JSONObject json1 = jObject1.getJSONObject("user");

                User user = new User();
                user.setId(json1.getString("id"));
                user.setEmail(json1.getString("email"));
                user.setUsername(json1.getString("username"));
                user.setNickname(json1.getString("nickname"));
                user.setCreated_at(json1.getString("created_at"));
                user.setCity(json1.getString("city_name"));
                user.setPoint(json1.getString("point"));
                user.setChecked(json1.getString("checked"));
                feed.setUser(user);
                list.add(feed);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return list;
    }

    /**
     * Same response shape and keys as analysisFeeds, with one difference: the like count is not
     * read from likes_times but generated at random for each feed. Repeated parses of identical
     * JSON therefore show different like counts, and a missing likes_times key does not stop the
     * parse. Failure handling matches analysisFeeds: earlier items are kept, and unparsable text
     * gives an empty list.
     */
    public static ArrayList<Feed> analysisFeeds2(String json) {
        ArrayList<Feed> list = new ArrayList<Feed>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray list2 = object.getJSONArray("data");
            for (int i = 0; i < list2.length(); i++) {
                // Every key before the like count is read exactly as in analysisFeeds, so a change
                // to the feed shape has to be applied in both methods.
                JSONObject jObject1 = list2.optJSONObject(i);
                Feed feed = new Feed();
                feed.setId(jObject1.getString("id"));
                feed.setUser_id(jObject1.getString("user_id"));
                feed.setContent(jObject1.getString("content"));
                feed.setImages(jObject1.getString("images"));
                feed.setType(jObject1.getString("type"));
                feed.setImageNum(jObject1.getString("images_total"));
                feed.setCreated_at(jObject1.getString("created_at"));
                feed.setUpdated_at(jObject1.getString("updated_at"));
                feed.setNickname(jObject1.getString("nickname"));
                feed.setAvatar(jObject1.getString("avatar"));
                feed.setIs_activity(jObject1.getString("is_activity"));
                feed.setVoted(jObject1.getString("voted"));
                feed.setVotes_times(jObject1.getString("votes_times"));
                feed.setIsLikes(jObject1.getString("liked"));
                feed.setIs_anonymous(jObject1.getString("anonymous"));
                feed.setShareNum(jObject1.getString("share_times"));
                feed.setTitle(jObject1.getString("title"));
                feed.setBonus(jObject1.getString("bonus"));
                try {
                    feed.setShared(jObject1.getString("shared"));
                } catch (Exception e) {
                }
                feed.setCommentNum(jObject1.getString("comments_times"));

                // 生成 20-150范围的随机数
                Random random = new Random();
                // nextInt(150) yields 0..149. Taking that modulo 131 leaves 0..130 unchanged and
                // maps 131..149 to 0..18, and adding 20 gives 20..150. For example, a draw of 140
                // becomes 140 % 131 = 9, plus 20 = 29. Each result from 20 to 38 can come from two
                // draws, so those values appear twice as often as 39 to 150.
                feed.setLikeNum(String.valueOf(random.nextInt(150) % (150 - 20 + 1) + 20));

                ArrayList<Tag> lists = new ArrayList<Tag>();

                JSONArray jsonArray = jObject1.getJSONArray("tags");

                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                        Tag tag = new Tag();
                        tag.setId(jsonObject.getString("id"));
                        tag.setName(jsonObject.getString("name"));
                        tag.setType(jsonObject.getString("type"));
                        tag.setProperty(jsonObject.getString("property"));
                        lists.add(tag);
                    }
                }

                feed.setTags(lists);
                feed.setRelationship(jObject1.getString("relationship"));
                JSONObject json1 = jObject1.getJSONObject("user");

                User user = new User();
                user.setId(json1.getString("id"));
                user.setEmail(json1.getString("email"));
                user.setUsername(json1.getString("username"));
                user.setNickname(json1.getString("nickname"));
                user.setCreated_at(json1.getString("created_at"));
                user.setCity(json1.getString("city_name"));
                user.setPoint(json1.getString("point"));
                user.setChecked(json1.getString("checked"));
                feed.setUser(user);
                list.add(feed);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return list;
    }

    /**
     * Parses a feed page whose array sits one level deeper, under feeds.data, unlike the plain
     * data array read by analysisFeeds. Besides building the tag list, it copies tag fields
     * straight onto the Feed and stores the author's checked flag on the Feed itself. On failure
     * it returns the feeds parsed so far and never returns null.
     */
    public static ArrayList<Feed> analysisFeedsToFb(String json) {
        ArrayList<Feed> list = new ArrayList<Feed>();
        try {
            JSONObject object = new JSONObject(json);
            JSONObject object2 = object.getJSONObject("feeds");
            JSONArray list2 = object2.getJSONArray("data");
            for (int i = 0; i < list2.length(); i++) {
                JSONObject jObject1 = list2.optJSONObject(i);
                Feed feed = new Feed();
                feed.setId(jObject1.getString("id"));
                feed.setUser_id(jObject1.getString("user_id"));
                feed.setContent(jObject1.getString("content"));
                feed.setImages(jObject1.getString("images"));
                feed.setType(jObject1.getString("type"));
                // relationship is read early here, so an item that lacks it stops the page before
                // its tags or author are looked at.
                feed.setRelationship(jObject1.getString("relationship"));
                feed.setImageNum(jObject1.getString("images_total"));
                feed.setCreated_at(jObject1.getString("created_at"));
                feed.setUpdated_at(jObject1.getString("updated_at"));
                feed.setNickname(jObject1.getString("nickname"));
                feed.setAvatar(jObject1.getString("avatar"));
                feed.setIs_activity(jObject1.getString("is_activity"));
                feed.setVoted(jObject1.getString("voted"));
                feed.setVotes_times(jObject1.getString("votes_times"));
                feed.setIsLikes(jObject1.getString("liked"));
                feed.setIs_anonymous(jObject1.getString("anonymous"));
                feed.setShareNum(jObject1.getString("share_times"));
                feed.setTitle(jObject1.getString("title"));
                feed.setBonus(jObject1.getString("bonus"));
                try {
                    feed.setShared(jObject1.getString("shared"));
                } catch (Exception e) {
                }
                ArrayList<Tag> lists = new ArrayList<Tag>();

                JSONArray jsonArray = jObject1.getJSONArray("tags");

                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                        Tag tag = new Tag();
                        tag.setId(jsonObject.getString("id"));
                        tag.setName(jsonObject.getString("name"));
                        tag.setType(jsonObject.getString("type"));
                        tag.setProperty(jsonObject.getString("property"));
                        lists.add(tag);

                        // These three setters run on every pass of the loop, so the feed ends up
                        // holding the last tag's name, id and property. For tags [A, B], the feed
                        // carries B's values. A feed with no tags never calls them.
                        feed.setTagName(jsonObject.getString("name"));
                        feed.setTagId(jsonObject.getString("id"));
                        feed.setProperty(jsonObject.getString("property"));
                    }
                }

                feed.setTags(lists);
                feed.setCommentNum(jObject1.getString("comments_times"));
                feed.setLikeNum(jObject1.getString("likes_times"));
                JSONObject json1 = jObject1.getJSONObject("user");

                User user = new User();
                user.setId(json1.getString("id"));
                user.setEmail(json1.getString("email"));
                user.setUsername(json1.getString("username"));
                user.setNickname(json1.getString("nickname"));
                user.setCreated_at(json1.getString("created_at"));
                user.setCity(json1.getString("city_name"));
                user.setPoint(json1.getString("point"));
                user.setChecked(json1.getString("checked"));
                // checked is copied to both the User and the Feed, so code that reads getIschecked
                // on the feed sees the author's value without going through getUser.
                feed.setIschecked(json1.getString("checked"));
                feed.setUser(user);
                list.add(feed);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return list;
    }

    /**
     * Reads comments.data into Comment objects, each carrying its replies from childs.data. Only
     * two levels are built: replies are parsed with the same keys, but their own childs are not
     * read. A missing key in any comment or reply ends the whole parse and returns the comments
     * finished before it. Unparsable text gives an empty list.
     */
    public static ArrayList<Comment> analysisCommentList(String json) {
        ArrayList<Comment> lists = new ArrayList<Comment>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONObject json2 = json1.getJSONObject("comments");
            JSONArray json3 = json2.getJSONArray("data");
            if (json3.length() > 0) {
                for (int i = 0; i < json3.length(); i++) {
                    JSONObject json4 = json3.optJSONObject(i);
                    Comment comment = new Comment();
                    comment.setId(json4.getString("id"));
                    comment.setUser_id(json4.getString("user_id"));
                    comment.setParent_id(json4.getString("parent_id"));
                    comment.setFriend_id(json4.getString("friend_id"));
                    comment.setFriend_Name(json4.getString("friend_nickname"));
                    comment.setNickname(json4.getString("nickname"));
                    comment.setContent(json4.getString("content"));
                    comment.setCreated_at(json4.getString("created_at"));
                    comment.setAvatar(json4.getString("avatar"));
                    comment.setImages(json4.getString("images"));

                    ArrayList<Comment> clist = new ArrayList<Comment>();

                    // childs must be an object holding a data array on every top-level comment. An
                    // empty data array gives an empty reply list, but a missing childs key throws,
                    // which drops this comment and every later one.
                    JSONObject cjs = json4.getJSONObject("childs");
                    JSONArray cjsa = cjs.getJSONArray("data");

                    for (int j = 0; j < cjsa.length(); j++) {

                        Comment comment2 = new Comment();

                        JSONObject json41 = cjsa.optJSONObject(j);

                        comment2.setId(json41.getString("id"));
                        comment2.setUser_id(json41.getString("user_id"));
                        comment2.setParent_id(json41.getString("parent_id"));
                        comment2.setFriend_id(json41.getString("friend_id"));
                        comment2.setFriend_Name(json41.getString("friend_nickname"));
                        comment2.setNickname(json41.getString("nickname"));
                        comment2.setContent(json41.getString("content"));
                        comment2.setCreated_at(json41.getString("created_at"));
                        comment2.setAvatar(json41.getString("avatar"));
                        comment2.setImages(json41.getString("images"));

                        clist.add(comment2);

                    }
                    // The reply list is attached even when it is empty, so each comment added here
                    // has been given a reply list.
                    comment.setComments(clist);
                    lists.add(comment);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Parses a single feed under the feed key for a detail view, including the users who liked it,
     * its tags and its author. Unlike the list parsers, every key here is required, shared
     * included. Any JSONException returns null rather than a partly filled Feed.
     */
    public static Feed analysisCommentFeed(String json) {
        Feed feed = new Feed();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONObject json7 = json1.getJSONObject("feed");
            feed.setId(json7.getString("id"));
            feed.setUser_id(json7.getString("user_id"));
            feed.setContent(json7.getString("content"));
            feed.setImages(json7.getString("images"));
            feed.setType(json7.getString("type"));
            feed.setImageNum(json7.getString("images_total"));
            feed.setRelationship(json7.getString("relationship"));
            feed.setCreated_at(json7.getString("created_at"));
            feed.setUpdated_at(json7.getString("updated_at"));
            feed.setNickname(json7.getString("nickname"));
            feed.setAvatar(json7.getString("avatar"));
            feed.setIs_activity(json7.getString("is_activity"));
            feed.setVoted(json7.getString("voted"));
            feed.setVotes_times(json7.getString("votes_times"));
            feed.setIsLikes(json7.getString("liked"));
            feed.setTitle(json7.getString("title"));
            feed.setIs_anonymous(json7.getString("anonymous"));
            feed.setBonus(json7.getString("bonus"));
            // shared is read without its own try here, so a feed response that lacks it makes this
            // method return null, even though the list parsers accept its absence.
            feed.setShared(json7.getString("shared"));

            ArrayList<User> llist = new ArrayList<User>();
            // Each liker contributes only id, nickname and avatar. The likes list is set on the
            // feed even when it is empty.
            JSONArray json8 = json7.getJSONArray("likes");
            if (json8.length() > 0) {
                for (int j = 0; j < json8.length(); j++) {
                    JSONObject json5 = json8.optJSONObject(j);
                    User user = new User();
                    user.setId(json5.getString("id"));
                    user.setNickname(json5.getString("nickname"));
                    user.setAvatar(json5.getString("avatar"));
                    llist.add(user);
                }
            }
            feed.setUsers(llist);

            ArrayList<Tag> lists = new ArrayList<Tag>();

            JSONArray jsonArray = json7.getJSONArray("tags");

            if (jsonArray.length() > 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(j);
                    Tag tag = new Tag();
                    tag.setId(jsonObject.getString("id"));
                    tag.setName(jsonObject.getString("name"));
                    tag.setType(jsonObject.getString("type"));
                    tag.setProperty(jsonObject.getString("property"));
                    lists.add(tag);
                }
            }

            feed.setTags(lists);

            feed.setCommentNum(json7.getString("comments_times"));
            feed.setLikeNum(json7.getString("likes_times"));

            JSONObject json3 = json7.getJSONObject("user");
            User user = new User();
            user.setId(json3.getString("id"));
            user.setEmail(json3.getString("email"));
            user.setUsername(json3.getString("username"));
            user.setNickname(json3.getString("nickname"));
            user.setCreated_at(json3.getString("created_at"));
            user.setCity(json3.getString("city_name"));
            user.setPoint(json3.getString("point"));
            feed.setUser(user);
            // The author's checked value is stored on the Feed through setIschecked, and the User
            // built above is not given it.
            feed.setIschecked(json3.getString("checked"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return feed;
    }

    /**
     * Reads users from the top-level data array. Counts, relationship and checked are required,
     * and three further fields are optional. Unlike analysisSearchUser, a failure returns null and
     * discards any users already parsed, so callers must tell null apart from an empty page.
     */
    public static ArrayList<User> analysisGzList(String json) {
        ArrayList<User> lists = new ArrayList<User>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                User user = new User();
                JSONObject json3 = json2.optJSONObject(i);
                user.setId(json3.getString("id"));
                user.setEmail(json3.getString("email"));
                user.setUsername(json3.getString("username"));
                user.setNickname(json3.getString("nickname"));
                user.setCreated_at(json3.getString("created_at"));
                user.setFollowers_total(json3.getString("followers_total"));
                user.setFollowing_total(json3.getString("following_total"));
                user.setFeed_total(json3.getString("feed_total"));
                user.setAvatar(json3.getString("avatar"));
                user.setCity(json3.getString("city_name"));
                user.setRelationship(json3.getString("relationship"));
                user.setPoint(json3.getString("point"));
                user.setChecked(json3.getString("checked"));
                // gbb_bg, like_feeds_total and feed_likers_total are optional. A missing key
                // prints a stack trace and skips only its own setter.
                try {
                    user.setGbb_bg(json3.getString("gbb_bg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setLike_feeds_total(json3.getString("like_feeds_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setFeed_likers_total(json3.getString("feed_likers_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lists.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null here means one incomplete user hides the whole page from the caller,
            // including users that parsed before it.
            return null;
        }
        return lists;

    }

    /**
     * Expects the whole body to be a bare JSON array rather than an object that wraps one. Each
     * tag needs id, name, gbb_bg and content. A missing key or a body that is not an array returns
     * null, so the caller never receives a partial list.
     */
    public static ArrayList<Tag> analysisTagList(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONArray json1 = new JSONArray(json);
            for (int i = 0; i < json1.length(); i++) {
                JSONObject json2 = json1.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json2.getString("id"));
                tag.setName(json2.getString("name"));
                tag.setGbb_bg(json2.getString("gbb_bg"));
                tag.setContent(json2.getString("content"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lists;
    }

    /**
     * Takes the same bare-array input as analysisTagList but reads only id and name, so items
     * without gbb_bg or content still parse. Failure returns null.
     */
    public static ArrayList<Tag> analysisIndexTagList(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONArray json1 = new JSONArray(json);
            for (int i = 0; i < json1.length(); i++) {
                JSONObject json2 = json1.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json2.getString("id"));
                tag.setName(json2.getString("name"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lists;
    }

    /**
     * Reads tags from a data array inside an object and adds icon to the fields analysisTagList
     * reads. All five keys are required, and any failure returns null.
     */
    public static ArrayList<Tag> analysisTagNewList(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONObject json3 = new JSONObject(json);
            JSONArray json1 = json3.getJSONArray("data");
            for (int i = 0; i < json1.length(); i++) {
                JSONObject json2 = json1.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json2.getString("id"));
                tag.setName(json2.getString("name"));
                tag.setGbb_bg(json2.getString("gbb_bg"));
                tag.setContent(json2.getString("content"));
                tag.setIcon(json2.getString("icon"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lists;
    }

    /**
     * Reads users from peoples.data for a search result. Core fields are required, while
     * relationship, checkin, gbb_bg and the two like counts each sit in their own try. On a
     * required-key failure the users parsed so far are returned. Unparsable text gives an empty
     * list, never null.
     */
    public static ArrayList<User> analysisSearchUser(String json) {
        ArrayList<User> lists = new ArrayList<User>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONObject json2 = json1.getJSONObject("peoples");
            JSONArray json3 = json2.getJSONArray("data");
            for (int i = 0; i < json3.length(); i++) {
                JSONObject json4 = json3.optJSONObject(i);
                User user = new User();
                user.setId(json4.getString("id"));
                user.setEmail(json4.getString("email"));
                user.setUsername(json4.getString("username"));
                user.setNickname(json4.getString("nickname"));
                user.setCreated_at(json4.getString("created_at"));
                user.setFollowers_total(json4.getString("followers_total"));
                user.setFollowing_total(json4.getString("following_total"));
                user.setFeed_total(json4.getString("feed_total"));
                user.setAvatar(json4.getString("avatar"));
                user.setCity(json4.getString("city_name"));
                user.setPoint(json4.getString("point"));
                user.setChecked(json4.getString("checked"));
                try {
                    user.setRelationship(json4.getString("relationship"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setCheckin(json4.getString("checkin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setGbb_bg(json4.getString("gbb_bg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setLike_feeds_total(json4.getString("like_feeds_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setFeed_likers_total(json4.getString("feed_likers_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lists.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;

    }

    /**
     * Parses a single tag under the tag key, together with its active users. It returns the Tag it
     * created rather than null. If a required key is missing, the catch only prints a stack trace,
     * so the caller gets a Tag filled up to the failing field and cannot tell it apart from a
     * complete one.
     */
    public static Tag analysisTag(String json) {
        Tag tag = new Tag();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONObject json2 = json1.getJSONObject("tag");
            tag.setId(json2.getString("id"));
            tag.setName(json2.getString("name"));
            tag.setGbb_bg(json2.getString("gbb_bg"));
            tag.setType(json2.getString("type"));
            tag.setIs_follow(json2.getString("is_follow"));
            tag.setActive_users_total(json2.getString("active_users_total"));

            ArrayList<User> list = new ArrayList<User>();

            // active_users is required. Each entry contributes only id, nickname and avatar to a
            // plain User.
            JSONArray jsn = json2.getJSONArray("active_users");

            for (int k = 0; k < jsn.length(); k++) {
                User user = new User();

                JSONObject jn1 = jsn.optJSONObject(k);
                user.setId(jn1.getString("id"));
                user.setNickname(jn1.getString("nickname"));
                user.setAvatar(jn1.getString("avatar"));
                list.add(user);
            }

            tag.setUsers(list);

            // Both activity dates share one try. If activity_start_at is missing, activity_stop_at
            // is not read either; if only the stop date is missing, the start date is kept. Any
            // Exception here is discarded without output.
            try {
                tag.setActivity_start_at(json2.getString("activity_start_at"));
                tag.setActivity_stop_at(json2.getString("activity_stop_at"));
            } catch (Exception e) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Parses a bare JSON array of products in which all nine keys are required. A failing item
     * ends the loop and the products before it are returned. A body that is not an array gives an
     * empty list.
     */
    public static ArrayList<Product> analysisProduct(String json) {
        ArrayList<Product> mlist = new ArrayList<Product>();
        try {
            JSONArray mjs = new JSONArray(json);
            for (int i = 0; i < mjs.length(); i++) {
                JSONObject djs = mjs.optJSONObject(i);
                Product product = new Product();
                product.setId(djs.getString("id"));
                product.setStatus(djs.getString("status"));
                product.setName(djs.getString("name"));
                product.setCover(djs.getString("cover"));
                // point and price are stored as the strings received. No number parsing happens
                // here, so formatting and arithmetic are left to the caller.
                product.setPoint(djs.getString("point"));
                product.setPrice(djs.getString("price"));
                product.setContent(djs.getString("content"));
                product.setCreated_at(djs.getString("created_at"));
                product.setUpdated_at(djs.getString("updated_at"));
                mlist.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mlist;
    }

    /**
     * Reads one product under the product key. It returns the Product it created even on failure,
     * filled up to the first missing key. A response without product therefore yields a Product
     * with no field set by this method, rather than null.
     */
    public static Product analysisProductInfo(String json) {
        Product product = new Product();
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject djs = obj.getJSONObject("product");
            product.setId(djs.getString("id"));
            product.setStatus(djs.getString("status"));
            product.setName(djs.getString("name"));
            product.setCover(djs.getString("cover"));
            product.setPoint(djs.getString("point"));
            product.setPrice(djs.getString("price"));
            product.setContent(djs.getString("content"));
            product.setCreated_at(djs.getString("created_at"));
            product.setUpdated_at(djs.getString("updated_at"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * arrayKey names the array key in the top-level object, so one parser serves several response
     * shapes. A missing key or bad JSON gives an empty list, and a bad item ends the list there.
     */
    public static ArrayList<User> analysisRecommendUser(String json, String arrayKey) {
        ArrayList<User> lists = new ArrayList<User>();
        try {
            JSONObject json1 = new JSONObject(json);
            // The key is read with getJSONArray, so it must name an array. An object or string
            // stored under that key throws just as a missing key does.
            JSONArray json2 = json1.getJSONArray(arrayKey);
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                User user = new User();
                user.setId(json3.getString("id"));
                user.setEmail(json3.getString("email"));
                user.setUsername(json3.getString("username"));
                user.setNickname(json3.getString("nickname"));
                user.setCreated_at(json3.getString("created_at"));
                user.setFollowers_total(json3.getString("followers_total"));
                user.setFollowing_total(json3.getString("following_total"));
                user.setFeed_total(json3.getString("feed_total"));
                user.setAvatar(json3.getString("avatar"));
                user.setCity(json3.getString("city_name"));
                user.setPoint(json3.getString("point"));
                user.setChecked(json3.getString("checked"));
                // Five keys are optional here, each in its own try so that one absent field does
                // not cost the others. relationship and checkin are among them, although
                // analysisFindUser treats relationship as required.
                try {
                    user.setRelationship(json3.getString("relationship"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setCheckin(json3.getString("checkin"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setGbb_bg(json3.getString("gbb_bg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setLike_feeds_total(json3.getString("like_feeds_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    user.setFeed_likers_total(json3.getString("feed_likers_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lists.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads recommend_tag into tags, with id, name, gbb_bg and type all required. On failure the
     * partial list is returned, and unparsable text gives an empty list.
     */
    public static ArrayList<Tag> analysisRecommendTag(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("recommend_tag");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json3.getString("id"));
                tag.setName(json3.getString("name"));
                tag.setGbb_bg(json3.getString("gbb_bg"));
                tag.setType(json3.getString("type"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads banners in array order. order is stored as a string and nothing here sorts by it, so
     * display order follows the server array unless the caller sorts.
     */
    public static ArrayList<Banner> analysisFindBanners(String json) {
        ArrayList<Banner> lists = new ArrayList<Banner>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("banners");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                Banner b = new Banner();
                b.setTitle(json3.getString("title"));
                b.setUrl(json3.getString("url"));
                b.setImage(json3.getString("image"));
                b.setOrder(json3.getString("order"));
                lists.add(b);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads the tags array of a discovery response with seven required keys, more than the other
     * tag parsers use. A tag that lacks cover, icon or content ends the list at that point.
     */
    public static ArrayList<Tag> analysisFindTag(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("tags");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json3.getString("id"));
                tag.setName(json3.getString("name"));
                tag.setGbb_bg(json3.getString("gbb_bg"));
                tag.setType(json3.getString("type"));
                tag.setCover(json3.getString("cover"));
                tag.setIcon(json3.getString("icon"));
                tag.setContent(json3.getString("content"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Maps each item of data to an IndexListTagModel and stores the cover key through setImage, so
     * the model's image holds the cover address.
     */
    public static ArrayList<IndexListTagModel> analysisIndexListTag(String json) {
        ArrayList<IndexListTagModel> lists = new ArrayList<IndexListTagModel>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                IndexListTagModel tag = new IndexListTagModel();
                tag.setId(json3.getString("id"));
                tag.setName(json3.getString("name"));
                tag.setType(json3.getString("type"));
                tag.setImage(json3.getString("cover"));

                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads the activites key, spelled exactly as here, and maps each activity onto a Tag: tag_id
     * becomes the id, title the name and image the gbb_bg value. Consumers therefore see
     * activities through the same fields as ordinary tags.
     */
    public static ArrayList<Tag> analysisJXTag(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("activites");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                Tag tag = new Tag();
                tag.setId(json3.getString("tag_id"));
                tag.setName(json3.getString("title"));
                tag.setGbb_bg(json3.getString("image"));
                lists.add(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads users into UserToFindModel objects. Unlike the User parsers above, relationship and
     * feed_images are required on every item, and no key is optional, so one incomplete user ends
     * the list.
     */
    public static ArrayList<UserToFindModel> analysisFindUser(String json) {
        ArrayList<UserToFindModel> lists = new ArrayList<UserToFindModel>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("users");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                UserToFindModel user = new UserToFindModel();
                user.setId(json3.getString("id"));
                user.setEmail(json3.getString("email"));
                user.setUsername(json3.getString("username"));
                user.setNickname(json3.getString("nickname"));
                user.setCreated_at(json3.getString("created_at"));
                user.setFollowers_total(json3.getString("followers_total"));
                user.setFollowing_total(json3.getString("following_total"));
                user.setFeed_total(json3.getString("feed_total"));
                user.setAvatar(json3.getString("avatar"));
                user.setCity(json3.getString("city_name"));
                user.setPoint(json3.getString("point"));
                user.setFeed_images(json3.getString("feed_images"));
                user.setRelationship(json3.getString("relationship"));
                lists.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Parses a tag detail page: the tag under tag with its managers, related tags and creator,
     * plus two totals from the top level of the response. Like analysisTag, it returns a Tag
     * filled up to the first failing key instead of null.
     */
    public static Tag analysisTagFeedListTag(String json) {
        Tag tag = new Tag();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONObject json2 = json1.getJSONObject("tag");
            tag.setId(json2.getString("id"));
            tag.setName(json2.getString("name"));
            tag.setGbb_bg(json2.getString("gbb_bg"));
            tag.setType(json2.getString("type"));
            tag.setCover(json2.getString("cover"));
            tag.setIs_follow(json2.getString("is_follow"));
            tag.setActive_users_total(json2.getString("active_users_total"));
            ArrayList<User> list = new ArrayList<User>();
            // Users under managers are stored through setActiveUsers, a different setter from the
            // setUsers that analysisTag fills from active_users.
            JSONArray jsn = json2.getJSONArray("managers");
            for (int k = 0; k < jsn.length(); k++) {
                User user = new User();
                JSONObject jn1 = jsn.optJSONObject(k);
                user.setId(jn1.getString("id"));
                user.setNickname(jn1.getString("nickname"));
                user.setAvatar(jn1.getString("avatar"));
                list.add(user);
            }
            tag.setActiveUsers(list);

            ArrayList<Tag> tlist = new ArrayList<Tag>();
            // Each related tag needs id, type, name, gbb_bg and content. A missing key here also
            // skips the creator, totals and dates that follow.
            JSONArray jsn1 = json2.getJSONArray("relation_tags");
            for (int k = 0; k < jsn1.length(); k++) {
                Tag t = new Tag();
                JSONObject jn1 = jsn1.optJSONObject(k);
                t.setId(jn1.getString("id"));
                t.setType(jn1.getString("type"));
                t.setName(jn1.getString("name"));
                t.setGbb_bg(jn1.getString("gbb_bg"));
                t.setContent(jn1.getString("content"));
                tlist.add(t);
            }
            tag.setRelationTags(tlist);

            JSONObject jjs = json2.getJSONObject("creator");
            User user = new User();
            user.setId(jjs.getString("id"));
            user.setNickname(jjs.getString("nickname"));
            user.setAvatar(jjs.getString("avatar"));
            tag.setCreatorUser(user);

            // total and recommends_total are read from the outer object, not from the tag object,
            // so in the response they sit beside tag rather than inside it.
            tag.setTotal(json1.getString("total"));
            tag.setRecommends_total(json1.getString("recommends_total"));

            // As in analysisTag, a missing start date also skips the stop date, and the exception
            // is discarded without output.
            try {
                tag.setActivity_start_at(json2.getString("activity_start_at"));
                tag.setActivity_stop_at(json2.getString("activity_stop_at"));
            } catch (Exception e) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Builds message entries from data. Each item's id, feed_id and created_at are read at item
     * level, with created_at stored as the time, while the image and text come from the nested
     * feed object, which must be present.
     */
    public static ArrayList<MessageModel> analysisTagMessageList(String json) {
        ArrayList<MessageModel> lists = new ArrayList<MessageModel>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                MessageModel message = new MessageModel();
                JSONObject json3 = json2.optJSONObject(i);
                message.setId(json3.getString("id"));
                message.setFeed_id(json3.getString("feed_id"));
                message.setTime(json3.getString("created_at"));
                JSONObject json4 = json3.getJSONObject("feed");
                message.setImage(json4.getString("images"));
                message.setContent(json4.getString("content"));

                lists.add(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * For like messages, the liker's avatar and nickname come from the nested user object, and
     * images is read from the item itself rather than from a feed. content is never set by this
     * method.
     */
    public static ArrayList<MessageModel> analysisTagMessageListLike(String json) {
        ArrayList<MessageModel> lists = new ArrayList<MessageModel>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                MessageModel message = new MessageModel();
                JSONObject json3 = json2.optJSONObject(i);
                message.setId(json3.getString("id"));
                message.setFeed_id(json3.getString("feed_id"));
                message.setTime(json3.getString("created_at"));
                message.setUser_id(json3.getString("user_id"));
                // The nested user object must be present even though only two fields are taken
                // from it. Without it the list ends at this item.
                JSONObject json4 = json3.getJSONObject("user");
                message.setImage(json3.getString("images"));
                message.setAvatar(json4.getString("avatar"));
                message.setNickname(json4.getString("nickname"));

                lists.add(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Comment messages carry the commenter's nickname, avatar and user_id at item level and take
     * images and content from the nested feed, combining the key sets of the two methods above.
     */
    public static ArrayList<MessageModel> analysisTagMessageListComment(String json) {
        ArrayList<MessageModel> lists = new ArrayList<MessageModel>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                MessageModel message = new MessageModel();
                JSONObject json3 = json2.optJSONObject(i);
                message.setId(json3.getString("id"));
                message.setFeed_id(json3.getString("feed_id"));
                message.setTime(json3.getString("created_at"));
                message.setNickname(json3.getString("nickname"));
                message.setAvatar(json3.getString("avatar"));
                message.setUser_id(json3.getString("user_id"));
                JSONObject json4 = json3.getJSONObject("feed");
                message.setImage(json4.getString("images"));
                message.setContent(json4.getString("content"));
                lists.add(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Reads tags from data with an optional unread_total. Its catch takes any Exception and
     * discards it, so tags without an unread count still parse.
     */
    public static ArrayList<Tag> analysisDyTag(String json) {
        ArrayList<Tag> lists = new ArrayList<Tag>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                Tag ta = new Tag();
                JSONObject json3 = json2.optJSONObject(i);
                ta.setId(json3.getString("id"));
                ta.setName(json3.getString("name"));
                ta.setGbb_bg(json3.getString("gbb_bg"));
                ta.setContent(json3.getString("content"));
                try {
                    ta.setUnread_total(json3.getString("unread_total"));
                } catch (Exception e) {
                }
                lists.add(ta);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Takes an already-parsed JSONObject, not a string, and reads version, description and url
     * from its top level. Any missing key returns null, so a VersionInfo returned from here has
     * all three fields set.
     */
    public static VersionInfo analysisUpdate(JSONObject json) {
        VersionInfo info = new VersionInfo();
        try {
            info.setVersion(json.getString("version"));
            info.setDescription(json.getString("description"));
            info.setUrl(json.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Reads only id, nickname and bonus for each user in data. On any failure it returns null and
     * discards the users already parsed.
     */
    public static ArrayList<User> analysisBDList(String json) {
        ArrayList<User> lists = new ArrayList<User>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                User user = new User();
                JSONObject json3 = json2.optJSONObject(i);
                user.setId(json3.getString("id"));
                user.setNickname(json3.getString("nickname"));
                user.setBonus(json3.getString("bonus"));
                lists.add(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lists;

    }

    /**
     * Parses account records from data. Every record needs eleven scalar keys and an obj object;
     * only the title inside obj is optional.
     */
    public static ArrayList<Record> analysisRecordsList(String json) {
        ArrayList<Record> rlists = new ArrayList<Record>();
        try {
            JSONObject json1 = new JSONObject(json);
            JSONArray json2 = json1.getJSONArray("data");
            for (int i = 0; i < json2.length(); i++) {
                JSONObject json3 = json2.optJSONObject(i);
                Record record = new Record();
                record.setId(json3.getString("id"));
                record.setUser_id(json3.getString("user_id"));
                record.setType(json3.getString("type"));
                record.setExplain(json3.getString("explain"));
                // value and balance are kept as the strings received, with no number parsing, so
                // any sum or formatting is done by the caller.
                record.setValue(json3.getString("value"));
                record.setBalance(json3.getString("balance"));
                record.setStatus(json3.getString("status"));
                record.setCreated_at(json3.getString("created_at"));
                record.setMonth(json3.getString("month"));
                record.setObj_id(json3.getString("obj_id"));
                record.setObj_type(json3.getString("obj_type"));

                // obj must be present and must be an object. If it is missing or of another type,
                // the exception passes the inner try and makes the whole method return null.
                JSONObject json4 = json3.getJSONObject("obj");
                try {
                    record.setObj_title(json4.getString("title"));
                } catch (JSONException e) {
                    // When obj has no title, the record gets the fixed label 邀请奖励 (invitation
                    // reward) instead, so each record returned here has a title set.
                    record.setObj_title("邀请奖励");
                }

                rlists.add(record);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One incomplete record makes the method return null, so callers never receive the
            // records that parsed before it.
            return null;
        }
        return rlists;
    }

}
